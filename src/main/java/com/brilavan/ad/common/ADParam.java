/*
 * Holds the status and error code of one ad request. Adapter callbacks write them from any thread,
 * and the framework or a test polls them. Each callback only overwrites the status, so the last
 * report wins. ADParam does not override equals, so maps keyed by it match only the same instance.
 */
package com.brilavan.ad.common;

/**
 * One ad request of the game: the adapter reports each outcome here, and the framework reads it.
 */
public class ADParam {

    public enum Status { NONE, LOADED, LOAD_FAIL, OPENED, OPEN_FAIL, CLOSED }

    private final String mPositionId;
    /**
     * Volatile because load outcomes are written on a pool thread while other threads poll
     * getStatus.
     */
    private volatile Status mStatus = Status.NONE;
    private volatile int mErrorCode;

    public ADParam(String positionId) {
        mPositionId = positionId;
    }

    public String getPositionId() {
        return mPositionId;
    }

    public Status getStatus() {
        return mStatus;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void onLoaded() {
        mStatus = Status.LOADED;
    }

    public void onLoadFail(int errorCode) {
        // The code is written before the volatile status, so a reader that sees LOAD_FAIL also
        // sees this code.
        mErrorCode = errorCode;
        mStatus = Status.LOAD_FAIL;
    }

    public void onOpened() {
        mStatus = Status.OPENED;
    }

    public void onOpenFail() {
        mStatus = Status.OPEN_FAIL;
    }

    public void onClosed() {
        mStatus = Status.CLOSED;
    }
}
