/*
 * Runs a set of ad load tasks in parallel as one bid group and reports a single success or failure
 * to the caller's listener. execute sorts the tasks, arms a timeout and starts them all, and each
 * child result comes back through runAdTaskListener. A success moves the task from mRuningTask to
 * mRunedTask, while a failure just drops it. Once the running list is empty, the group succeeds if
 * any task succeeded and fails otherwise; the timeout cancels whatever is still running and
 * decides the same way. A successful task whose flag contains mimo may cancel a running bytedance
 * task, based on priority or on the DSP weights it returned.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import android.text.TextUtils;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.DspWeight;
import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;

import d.c.a.a.CompositeAdError;

import e.k.a.a.e.ExecutorHelper;
import e.k.a.a.e.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdBidLoadTaskGroup extends AdLoadTaskGroup {

    public static final String TAG = "AdBidLoadTask";
    /**
     * 执行任务
     */
    public List<AdLoadBaseTask> mRuningTask = Collections.synchronizedList(new ArrayList<AdLoadBaseTask>());

    /**
     * Tasks that reported success; whether this list is empty decides between group success and
     * failure.
     */
    public List<AdBaseTask> mRunedTask = Collections.synchronizedList(new ArrayList<AdBaseTask>());

    /**
     * Cleared by whichever of the timeout and the last task reports first, so the group reports once.
     */
    public AtomicBoolean mTaskTimeOut = new AtomicBoolean(true);

    /**
     * Maps each started task's flag to its priority; a repeated flag keeps the last task's
     * priority.
     */
    public Map<String, Integer> weightMap = new ConcurrentHashMap<>();

    /**
     * Handle of the scheduled timeout, cancelled once the group reports on its own.
     */
    public Future mTimeOut;
    /**
     * Collects the group's failure cause; it exists only after execute passes the empty check.
     */
    public CompositeAdError mError;

    /**
     * Every child task reports here, so the bookkeeping on both lists runs on whatever thread the
     * child calls back on.
     */
    public AdBaseTask.AdTaskListener runAdTaskListener = new AdTaskListener() {

        @Override
        public void onExecuteFail(AdBaseTask adTask, MMAdError error) {
            currentTaskFail(adTask, error);
        }

        @Override
        public void onExecuteSuccess(AdBaseTask adTask) {
            currentTaskSucess(adTask);
        }

    };

    /**
     * The caller's listener; it receives exactly one group result because both reporting paths are
     * gated by mTaskTimeOut.
     */
    public AdTaskListener mAdTaskListener;

    public AdBidLoadTaskGroup(int loadType) {
        super(loadType);
    }

    @Override
    public void execute(AdTaskListener adTaskListener) {
        MLog.d(TAG, "bid task group execute start......");
        mAdTaskListener = adTaskListener;
        // With nothing to run, the group fails at once with -800 and schedules no timeout.
        if (mTasks.isEmpty()) {
            if (mAdTaskListener != null) {
                mAdTaskListener.onExecuteFail(this, new MMAdError(-800));
            }
            return;
        }
        mTimeOut = ExecutorHelper.SCHEDULER.schedule(new Runnable() {
            @Override
            public void run() {
                // getAndSet lets the timeout act only if no final success or failure has cleared
                // the flag first.
                if (mTaskTimeOut.getAndSet(false))
                    parallelLoadTaskTimeOut();
            }
        }, TASKTIMEOUT, TimeUnit.MILLISECONDS);

        // Sorting uses the tasks' own ordering, which sets both the start order and which
        // bytedance task is found first later.
        Collections.sort(mTasks);
        // Created before any task starts, so a failure callback always finds a composite to add
        // to.
        mError = new CompositeAdError(-300);
        startAllRequest();
    }

    private void handleRequestFailed(AdBaseTask adTask, MMAdError error) {
        MLog.d(TAG, "task " + adTask.mADInfoFlag + " load failed");
        // Failures are ignored while other tasks are still running; only the task that empties the
        // list decides the outcome.
        if (!mRuningTask.isEmpty()) {
            return;
        }
        // Example: of three tasks, one succeeds and two fail; when the last failure empties the
        // running list, the group still reports success.
        if (mRunedTask != null && mRunedTask.size() > 0) {
            taskSuccess();
        } else {
            taskFail(error);
        }
    }

    private void handleSuccess(AdBaseTask adTask) {
        handleSuccess(adTask, null);
    }

    private void handleSuccess(AdBaseTask adTask, AdBaseTask toutiaoTask) {
        MLog.d(TAG, "task " + adTask.mADInfoFlag + " load success");
        // Removing the matching bytedance task can empty the running list, which the check below
        // then turns into group success.
        if (toutiaoTask != null) {
            cancelToutiaoTask(toutiaoTask);
        }
        // A success does not end the group early; it waits until no task is still running.
        if (mRuningTask.isEmpty()) {
            taskSuccess();
        }
    }

    private void parallelLoadTaskTimeOut() {
        // Stops the remaining tasks first so none of them report after the group has answered.
        cancelAllRunTask();
        if (mRunedTask.isEmpty()) {
            if (mAdTaskListener != null) {
                mAdTaskListener.onExecuteFail(this, new MMAdError(-200));
            }
        } else {
            if (mAdTaskListener != null) {
                mAdTaskListener.onExecuteSuccess(this);
            }
        }
    }

    private void cancelTimeOutRunable() {
        if (mTimeOut != null) {
            mTimeOut.cancel(true);
        }
        // Also clears the flag on the timeout path so no late callback can report again.
        mTaskTimeOut.set(false);
    }

    private void taskFail(MMAdError error) {
        MLog.d(TAG, "bid task group execute failed");
        // If the timeout already reported, this late result is dropped.
        if (!mTaskTimeOut.getAndSet(false)) {
            return;
        }
        if (mAdTaskListener != null) {
            if (mError != null) {
                // Only the error of the failure that emptied the running list is added to the
                // composite.
                mError.add(error);
            }
            mAdTaskListener.onExecuteFail(this, mError);
        }
        cancelTimeOutRunable();
        // The DSP weights gathered from mimo results are discarded once the group has reported.
        mDspWeightList.clear();
    }

    private void taskSuccess() {
        MLog.d(TAG, "bid task group execute end");
        if (!mTaskTimeOut.getAndSet(false)) {
            return;
        }
        // Defensive: this normally runs with the running list already empty, but it stops anything
        // left before reporting.
        cancelAllRunTask();
        if (mAdTaskListener != null) {
            mAdTaskListener.onExecuteSuccess(this);
        }
        cancelTimeOutRunable();
        mDspWeightList.clear();
    }

    private void cancelToutiaoTask(AdBaseTask task) {
        if (mRuningTask != null && !mRuningTask.isEmpty()) {
            // Iterating a copy allows removal from the synchronized list inside the loop without a
            // concurrent modification.
            Iterator<AdLoadBaseTask> iterator = new ArrayList<>(mRuningTask).iterator();
            while (iterator.hasNext()) {
                AdBaseTask runingTask = iterator.next();
                if (runingTask == null) {
                    continue;
                }
                String runFlag = runingTask.mADInfoFlag;
                // Every running task whose non-empty flag equals the given task's flag is
                // cancelled and removed, not just the first.
                if (!TextUtils.isEmpty(runFlag) && TextUtils.equals(runFlag, task.mADInfoFlag)) {
                    MLog.d(TAG, "current Task " + runingTask.mADInfoFlag + " has cancel");
                    runingTask.cancel();
                    mRuningTask.remove(runingTask);
                }
            }
        }
    }

    private void cancelAllRunTask() {
        if (mRuningTask != null && !mRuningTask.isEmpty()) {
            for (AdLoadBaseTask runingTask : new ArrayList<>(mRuningTask)) {
                MLog.d(TAG, "task " + runingTask.mADInfoFlag + " has canceled");
                runingTask.cancel();
            }
            mRuningTask.clear();
        }
    }

    /**
     * Returns the first running task, in sorted order, whose flag contains bytedance, or null if
     * there is none.
     */
    private AdBaseTask getToutiaoTaskFromRunningTaskList() {
        AdBaseTask toutiaoTask = null;
        Iterator<AdLoadBaseTask> iterator = new ArrayList<>(mRuningTask).iterator();
        while (iterator.hasNext()) {
            AdBaseTask task = iterator.next();
            if (task == null) {
                continue;
            }
            String flagName = task.mADInfoFlag;
            if (!TextUtils.isEmpty(flagName) && flagName.contains("bytedance")) {
                toutiaoTask = task;
                break;
            }
        }
        return toutiaoTask;
    }

    public void currentTaskFail(AdBaseTask adTask, MMAdError error) {
        if (mRuningTask != null)
            mRuningTask.remove(adTask);
        handleRequestFailed(adTask, error);

    }

    public void currentTaskSucess(AdBaseTask adTask) {
        if (mRuningTask != null)
            mRuningTask.remove(adTask);
        mRunedTask.add(adTask);
        if (adTask.mADInfoFlag.contains("mimo")) {//按小米返回的dsp权重决定是否取消头条任务
            List<DspWeight> dspWeights = adTask.getDspWeightList();
            if (dspWeights == null || dspWeights.isEmpty()) {
                AdBaseTask toutiaoTask = getToutiaoTaskFromRunningTaskList();
                // Without weights, the bytedance task is cancelled only when its priority value is
                // not above the mimo task's.
                if (toutiaoTask != null && toutiaoTask.getPriority() <= adTask.getPriority()) {
                    handleSuccess(adTask, toutiaoTask);
                } else {
                    handleSuccess(adTask);
                }
            } else {
                // Kept in the inherited list until the group reports, when taskSuccess or taskFail
                // clears it.
                mDspWeightList.addAll(dspWeights);
                // miWeight takes the last mimo entry's weight; toutiaoWeight becomes the highest
                // weight among all non-tencent entries, mimo included.
                int miWeight = 0, toutiaoWeight = 0;
                for (DspWeight dspWeight : dspWeights) {
                    if (dspWeight == null) {
                        continue;
                    }
                    String dsp = dspWeight.getDsp();
                    if (!TextUtils.isEmpty(dsp)) {
                        // Tencent weights are left out of the comparison.
                        if (dsp.contains("tencent")) {
                            continue;
                        }
                        if (dsp.contains("mimo")) {
                            miWeight = dspWeight.getWeight();
                        }
                        if (toutiaoWeight < dspWeight.getWeight()) {
                            toutiaoWeight = dspWeight.getWeight();
                        }
                    }
                }
                AdBaseTask toutiaoTask = null;
                // Example: mimo 5, bytedance 3, tencent 9 gives miWeight 5 and toutiaoWeight 5, so
                // the bytedance task is cancelled; with bytedance 7 instead it keeps running.
                if (miWeight == toutiaoWeight) {
                    toutiaoTask = getToutiaoTaskFromRunningTaskList();
                }
                handleSuccess(adTask, toutiaoTask);
            }
        } else {
            handleSuccess(adTask);
        }
    }

    public void startAllRequest() {
        // Moving every task into the running list before any starts means no early callback can
        // find the list empty too soon.
        mRuningTask.addAll(mTasks);
        mTasks.clear();
        // Iterates a copy because tasks may remove themselves from mRuningTask synchronously
        // inside execute.
        for (AdLoadBaseTask loadTask : new ArrayList<>(mRuningTask)) {
            if (loadTask == null) {
                continue;
            }
            MLog.d(TAG, "start task " + loadTask.mADInfoFlag + " load");
            weightMap.put(loadTask.mADInfoFlag, loadTask.mPriority);
            loadTask.execute(runAdTaskListener);
        }
    }

}
