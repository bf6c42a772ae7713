/*
 * Adapts Mi ads to the BaseAdapter contract: loading the ad source, loading, opening and closing
 * ads, splash and timeout cleanup are each handed straight to the MiAdManager singleton. init and
 * onPause only run the base class steps, and onPause also logs.
 */
package com.brilavan.mi.adapter;

import android.app.Activity;

import com.brilavan.ad.common.ADContainer;
import com.brilavan.ad.common.ADParam;
import com.brilavan.ad.common.ADSourceParam;
import com.brilavan.ad.common.BaseAdapter;
import com.brilavan.ad.common.SDKManager;
import com.brilavan.core.common.utils.LogUtil;

import e.a.a.MiAdManager;

public class MMAdapter extends BaseAdapter {

    public static final String TAG = "ad-Mi";
    public static final String adapterName = "Mi";

    @Override
    public String getName() {
        return adapterName;
    }

    @Override
    public boolean init(Activity activity) {
        super.init(activity);
        // Returns true whatever the base init did, and no Mi-specific setup happens here.
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.e(TAG, "==onPause==");
    }

    @Override
    public void onDestroy() {
        // The manager is torn down with whichever activity SDKManager currently holds, not one
        // passed in, before the base class cleans up.
        MiAdManager.getInstance().onDestroy(SDKManager.getInstance().getCurrentActivity());
        super.onDestroy();
    }

    @Override
    public void loadAdSource(ADSourceParam adSourceParam) {
        // Only the app id from the source parameters reaches the manager.
        MiAdManager.getInstance().loadAdSource(adSourceParam.getAppId());
    }

    @Override
    public void checkAD(ADParam adParam) {

    }

    @Override
    public void loadAD(ADParam adParam) {
        MiAdManager.getInstance().loadAd(adParam);
    }

    @Override
    public void openAD(ADParam adParam, ADContainer container) {
        MiAdManager.getInstance().openAd(adParam, container);
    }

    @Override
    public void closeAD(ADParam adParam) {
        MiAdManager.getInstance().closeAd(adParam);
    }

    public void openSplash(ADParam adParam, String adId) {
        MiAdManager.getInstance().openSplash(adParam, adId);
    }

    /**
     * Overload that passes the app id, key and name directly instead of an ADParam.
     */
    public void openSplash(String appId, String appKey, String appName, String adId) {
        MiAdManager.getInstance().openSplash(appId, appKey, appName, adId);
    }

    @Override
    public void clearTimeOutAd(ADParam adParam) {
        MiAdManager.getInstance().clearTimeOutAd(adParam);
    }

}
