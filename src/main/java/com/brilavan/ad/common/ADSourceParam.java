/*
 * An unchangeable holder of the app id that the framework passes to the adapter's loadAdSource.
 */
package com.brilavan.ad.common;

/**
 * The settings of one ad source.
 */
public class ADSourceParam {

    private final String mAppId;

    public ADSourceParam(String appId) {
        mAppId = appId;
    }

    public String getAppId() {
        return mAppId;
    }
}
