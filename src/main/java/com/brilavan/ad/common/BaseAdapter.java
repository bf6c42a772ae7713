/*
 * The lifecycle every adapter follows. init keeps the activity and succeeds, and onDestroy drops
 * it. Subclasses answer the load, check, open, close and clear calls, each with the ADParam whose
 * status they report back.
 */
package com.brilavan.ad.common;

import android.app.Activity;

/**
 * The base of every ad adapter that the ad framework creates and drives.
 */
public abstract class BaseAdapter {

    protected Activity mActivity;

    public abstract String getName();

    public boolean init(Activity activity) {
        mActivity = activity;
        return true;
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Cleared so that no activity is kept after destroy; a subclass reading mActivity
        // afterwards gets null.
        mActivity = null;
    }

    public abstract void loadAdSource(ADSourceParam adSourceParam);

    public abstract void checkAD(ADParam adParam);

    public abstract void loadAD(ADParam adParam);

    public abstract void openAD(ADParam adParam, ADContainer container);

    public abstract void closeAD(ADParam adParam);

    public abstract void clearTimeOutAd(ADParam adParam);
}
