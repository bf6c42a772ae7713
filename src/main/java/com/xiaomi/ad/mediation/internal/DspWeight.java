/*
 * An unchangeable pair of a DSP flag and an int weight. DspAdLoadTask copies a bid's weights into
 * its task's mDspWeightList.
 */
package com.xiaomi.ad.mediation.internal;

/**
 * A DSP's weight, as the mimo answer carries it.
 */
public class DspWeight {

    private final String mDsp;
    private final int mWeight;

    public DspWeight(String dsp, int weight) {
        mDsp = dsp;
        mWeight = weight;
    }

    public String getDsp() {
        return mDsp;
    }

    public int getWeight() {
        return mWeight;
    }
}
