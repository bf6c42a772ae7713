/*
 * An MMAdError with its own code that collects the errors behind it. The group tests expect code
 * -300, with only the last failing task's error in mErrors.
 */
package d.c.a.a;

import com.xiaomi.ad.mediation.MMAdError;

import java.util.ArrayList;
import java.util.List;

/**
 * An error of its own code that holds the errors behind it.
 */
public class CompositeAdError extends MMAdError {

    public final List<MMAdError> mErrors = new ArrayList<>();

    public CompositeAdError(int code) {
        super(code);
    }

    public void add(MMAdError error) {
        mErrors.add(error);
    }
}
