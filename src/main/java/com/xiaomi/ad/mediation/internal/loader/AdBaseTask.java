/*
 * The base of the load tasks. A task runs through execute, reports to its AdTaskListener, and
 * stops reporting once cancel sets mCancelled. Priority orders the tasks: compareTo puts the
 * higher mPriority first, so Collections.min returns the highest-priority task.
 */
package com.xiaomi.ad.mediation.internal.loader;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.DspWeight;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task that answers its listener once. Tasks sort by priority, the higher value first.
 */
public abstract class AdBaseTask implements Comparable<AdBaseTask> {

    /** The DSP that the task stands for: "mimo", "bytedance", "tencent". */
    public String mADInfoFlag;
    public int mPriority;
    /**
     * Volatile because cancel may be called on another thread than the pool thread that checks the
     * flag in DspAdLoadTask.
     */
    protected volatile boolean mCancelled;
    /**
     * Copy-on-write, so the load thread can add weights while other threads read the list.
     */
    protected List<DspWeight> mDspWeightList = new CopyOnWriteArrayList<>();

    public interface AdTaskListener {
        void onExecuteSuccess(AdBaseTask adTask);

        void onExecuteFail(AdBaseTask adTask, MMAdError error);
    }

    public abstract void execute(AdTaskListener adTaskListener);

    /** A cancelled task answers nothing. */
    public void cancel() {
        mCancelled = true;
    }

    public int getPriority() {
        return mPriority;
    }

    public List<DspWeight> getDspWeightList() {
        return mDspWeightList;
    }

    @Override
    public int compareTo(AdBaseTask other) {
        // The arguments are reversed: for priorities 2 and 1, the task with 2 compares as -1,
        // which places it first.
        return Integer.compare(other.getPriority(), getPriority());
    }
}
