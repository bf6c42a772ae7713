/*
 * An eagerly built singleton holding the activity given to init. ConfigVigame and the splash path
 * of MiAdManager read it, so init must run before either of them.
 */
package com.brilavan.ad.common;

import android.app.Activity;

/**
 * The SDK's entry point: the game starts it once with its activity.
 */
public class SDKManager {

    private static final SDKManager INSTANCE = new SDKManager();

    private Activity mCurrentActivity;

    public static SDKManager getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        // A later init replaces the activity, as each test's setup does.
        mCurrentActivity = activity;
    }

    /** The game's activity that the SDK was started with, or null before init. */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
