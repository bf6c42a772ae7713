/*
 * Loads one DSP's ad on a pool thread. It looks up the MediationServer bid for its app id,
 * position and DSP flag, then reports through the listener. A success first stores the bid's
 * weights and title. A missing bid or a null title fails with NO_FILL. A task cancelled before the
 * lookup returns never reports at all.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.server.MediationServer;

import e.k.a.a.e.ExecutorHelper;

/**
 * Loads one DSP's ad for an app id and an ad position from the ad servers, and answers on a
 * background thread.
 */
public class DspAdLoadTask extends AdLoadBaseTask {

    /** The code of a DSP that has no ad to give. */
    public static final int NO_FILL = -100;

    private final String mAppId;
    private final String mAdId;
    private volatile String mAdTitle;

    public DspAdLoadTask(String appId, String adId, String dsp, int priority) {
        super(dsp, priority);
        mAppId = appId;
        mAdId = adId;
    }

    public String getAdTitle() {
        return mAdTitle;
    }

    @Override
    public void execute(final AdTaskListener adTaskListener) {
        // The listener is called on this pool thread, never on the caller's, so listeners must
        // hand view work to the main thread.
        ExecutorHelper.SCHEDULER.execute(new Runnable() {
            @Override
            public void run() {
                // get gives null when this DSP has no bid for the pair, for example after the app
                // id changes to one with no bids.
                MediationServer.Bid answer = MediationServer.bids(mAppId, mAdId).get(mADInfoFlag);
                // Checked after the lookup, so a cancel that arrives during the lookup still
                // suppresses both success and failure.
                if (mCancelled) {
                    return;
                }
                if (answer == null || answer.mTitle == null) {
                    adTaskListener.onExecuteFail(DspAdLoadTask.this, new MMAdError(NO_FILL));
                } else {
                    // Weights and title are set before onExecuteSuccess, so the listener can read
                    // getDspWeightList and getAdTitle at once.
                    mDspWeightList.addAll(answer.mWeights);
                    mAdTitle = answer.mTitle;
                    adTaskListener.onExecuteSuccess(DspAdLoadTask.this);
                }
            }
        });
    }
}
