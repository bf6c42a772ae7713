/*
 * Checks dialog activities against a game activity that requests landscape. Each must take that
 * orientation, show as a full-screen, full-width, centred window, and stay open after back and an
 * outside touch. Each given closer view must finish its own dialog instance.
 */
package com.brilavan.pay.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brilavan.ad.common.SDKManager;

import e.i.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AuthDialogTest {

    /**
     * With a landscape game: a landscape, full screen, full-width, centred window that back and a
     * touch outside leave open and each of closers finishes.
     */
    private void check(Class<? extends Activity> dialogClass, int... closers) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // This is set before any dialog is built, so a dialog that reads the game's orientation
        // when it is created sees landscape.
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SDKManager.getInstance().init(game);
        // Each closer gets a fresh dialog, because a click that works leaves the dialog finishing.
        for (int closer : closers) {
            Activity dialog = Robolectric.buildActivity(dialogClass).setup().get();
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, dialog.getRequestedOrientation());
            WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
            // The window's full-screen flag must be set.
            assertTrue((attributes.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, attributes.width);
            assertEquals(Gravity.CENTER, attributes.gravity);

            dialog.onBackPressed();
            // ACTION_OUTSIDE at (-10, -10), a point outside the window, together with back, must
            // not start finishing.
            dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, -10, -10, 0));
            assertFalse(dialog.isFinishing());
            dialog.findViewById(closer).performClick();
            assertTrue(dialog.isFinishing());
        }
    }

    @Test
    public void huawei() {
        check(HuaweiAuthDialogActivity.class, R.id.huawei_auth_confirm);
    }

    @Test
    public void mi() {
        // This dialog has two closers, a confirm view and a close button, and each is checked on
        // its own dialog.
        check(MiAuthDialogActivity.class, R.id.mi_auth_confirm, R.id.mi_auth_dialog_close_btn);
    }

    @Test
    public void oppo() {
        check(OppoAuthDialogActivity.class, R.id.oppo_auth_confirm);
    }

    @Test
    public void vivo() {
        check(VivoAuthDialogActivity.class, R.id.vivo_auth_confirm);
    }
}
