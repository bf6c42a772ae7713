/*
 * An unchangeable error holding one int code; MiAdManager copies that code into
 * ADParam.onLoadFail.
 */
package com.xiaomi.ad.mediation;

/**
 * An ad error with its code.
 */
public class MMAdError {

    private final int mCode;

    public MMAdError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
