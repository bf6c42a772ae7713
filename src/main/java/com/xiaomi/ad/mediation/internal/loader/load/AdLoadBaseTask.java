/*
 * Fixes a load task's DSP flag and priority at construction, which compareTo and the bid group
 * rely on.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;

/**
 * A task that loads one DSP's ad.
 */
public abstract class AdLoadBaseTask extends AdBaseTask {

    protected AdLoadBaseTask(String dsp, int priority) {
        mADInfoFlag = dsp;
        mPriority = priority;
    }
}
