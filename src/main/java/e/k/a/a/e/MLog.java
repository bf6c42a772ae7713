/*
 * Writes msg at debug level to the Android log under tag.
 */
package e.k.a.a.e;

import android.util.Log;

public class MLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
