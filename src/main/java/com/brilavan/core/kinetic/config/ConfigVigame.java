/*
 * A singleton that derives display settings from the game activity registered with SDKManager. Its
 * orientation follows whatever that activity requested. setFullScreen changes only the window of
 * the activity it is given.
 */
package com.brilavan.core.kinetic.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import com.brilavan.ad.common.SDKManager;

/**
 * The game's display settings that the SDK's own screens follow.
 */
public class ConfigVigame {

    private static final ConfigVigame INSTANCE = new ConfigVigame();

    public static ConfigVigame getInstance() {
        return INSTANCE;
    }

    /** The game activity's requested orientation, or unspecified before the SDK starts. */
    public int getScreenOrientation() {
        // This is read on each call rather than cached, so it tracks a later SDKManager.init or a
        // later setRequestedOrientation on the game.
        Activity game = SDKManager.getInstance().getCurrentActivity();
        return game == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : game.getRequestedOrientation();
    }

    public void setFullScreen(Activity activity) {
        // Adds FLAG_FULLSCREEN to the given activity's window flags, leaving the other flags as
        // they are.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
