/*
 * A task built from load tasks, whose whole answer is limited by TASKTIMEOUT. The group tests
 * expect -200 once that limit passes without an accepted success.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;

import java.util.ArrayList;
import java.util.List;

/**
 * A task made of load tasks.
 */
public abstract class AdLoadTaskGroup extends AdBaseTask {

    /** The whole group's time limit, in milliseconds. */
    public static final long TASKTIMEOUT = 3000;

    public final int mLoadType;
    /**
     * A plain list, filled by the caller before execute is called.
     */
    public List<AdLoadBaseTask> mTasks = new ArrayList<>();

    public AdLoadTaskGroup(int loadType) {
        mLoadType = loadType;
    }
}
