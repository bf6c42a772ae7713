/*
 * Pins down AdBidLoadTaskGroup's answers using hand-driven Task objects. The group must report
 * exactly once: a success it accepts, or a failure once every task has failed. An empty group must
 * fail with -800, and a group with no accepted success must fail with -200 after TASKTIMEOUT.
 * Priorities and the succeeding task's DSP weights decide whether a success is reported at once,
 * with the other task cancelled.
 */
package com.xiaomi.ad.mediation.internal.loader.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.internal.DspWeight;
import com.xiaomi.ad.mediation.internal.loader.AdBaseTask;

import d.c.a.a.CompositeAdError;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdBidLoadTaskGroupTest {

    /** A task that answers when the test says, or succeeds at once on execute. */
    static class Task extends AdLoadBaseTask {
        /**
         * Kept so that the test can answer later on the group's behalf.
         */
        AdTaskListener listener;
        boolean succeedAtOnce;
        /**
         * A flag of its own, because the overridden cancel skips mCancelled and the test reads
         * this one.
         */
        volatile boolean cancelled;

        Task(String dsp, int priority, DspWeight... weights) {
            super(dsp, priority);
            mDspWeightList.addAll(Arrays.asList(weights));
        }

        @Override
        public void execute(AdTaskListener adTaskListener) {
            listener = adTaskListener;
            if (succeedAtOnce) {
                // Answers synchronously, from inside the group's execute call.
                listener.onExecuteSuccess(this);
            }
        }

        @Override
        public void cancel() {
            cancelled = true;
        }

        /**
         * Fails with -100 and returns that exact error, so the test can compare it with mErrors.
         */
        MMAdError fail() {
            MMAdError error = new MMAdError(-100);
            listener.onExecuteFail(this, error);
            return error;
        }
    }

    /** Records the group's reports: "success", or the error. */
    static class Report extends CopyOnWriteArrayList<Object> implements AdBaseTask.AdTaskListener {
        /**
         * Report is a copy-on-write list because answers such as the timeout may be added off the
         * test thread while the test reads it.
         */
        @Override
        public void onExecuteSuccess(AdBaseTask adTask) {
            add("success");
        }

        @Override
        public void onExecuteFail(AdBaseTask adTask, MMAdError error) {
            add(error);
        }

        int code() {
            // Reads the first report as an error; a success there makes the cast throw.
            return ((MMAdError) get(0)).getCode();
        }
    }

    private static Report run(Task... tasks) {
        AdBidLoadTaskGroup group = new AdBidLoadTaskGroup(0);
        group.mTasks.addAll(Arrays.asList(tasks));
        Report report = new Report();
        group.execute(report);
        return report;
    }

    private static final List<Object> SUCCESS = Arrays.asList("success");

    @Test
    public void oneSuccessSucceedsOnceNoTaskRuns() {
        Task a = new Task("tencent", 1), b = new Task("bytedance", 2);
        a.succeedAtOnce = true;
        Report report = run(a, b);
        // The priority 1 task succeeded, but the priority 2 task has not answered yet, so nothing
        // is reported.
        assertTrue(report.isEmpty());
        b.fail();
        // Once the higher task fails, the earlier success is reported exactly once.
        assertEquals(SUCCESS, report);

        a = new Task("tencent", 1);
        b = new Task("bytedance", 2);
        report = run(a, b);
        a.fail();
        // The reverse order: the lower task fails and the higher one succeeds, which also gives
        // one success.
        b.listener.onExecuteSuccess(b);
        assertEquals(SUCCESS, report);
    }

    @Test
    public void failuresGiveMinus300WithTheLastErrorOrMinus800WithoutTasks() {
        Task a = new Task("tencent", 1), b = new Task("bytedance", 2);
        Report report = run(a, b);
        a.fail();
        MMAdError last = b.fail();
        assertEquals(-300, report.code());
        // Of the two failures, mErrors holds only the error returned by the last fail call.
        assertEquals(Arrays.asList(last), ((CompositeAdError) report.get(0)).mErrors);

        // With no tasks, the failure arrives synchronously within execute.
        assertEquals(-800, run().code());
    }

    @Test
    public void timeoutFailsWithMinus200UnlessOneSucceeded() throws InterruptedException {
        Report failed = run(new Task("tencent", 1));
        Task done = new Task("tencent", 1), silent = new Task("bytedance", 2);
        done.succeedAtOnce = true;
        Report succeeded = run(done, silent);
        // TASKTIMEOUT is 3000 ms, so this sleeps 4000 ms, leaving time for both groups to time
        // out.
        Thread.sleep(AdLoadTaskGroup.TASKTIMEOUT + 1000);
        assertEquals(-200, failed.code());
        assertEquals(SUCCESS, succeeded);
        // The accepted success stops the silent task, and no timeout failure follows it.
        assertTrue(silent.cancelled);
    }

    /** Runs a mimo task that succeeds beside a bytedance task: was bytedance cancelled? */
    private static boolean bytedanceCancelled(int mimoPriority, int bytedancePriority, DspWeight... weights) {
        Task mimo = new Task("mimo", mimoPriority, weights), bytedance = new Task("bytedance", bytedancePriority);
        Report report = run(mimo, bytedance);
        mimo.listener.onExecuteSuccess(mimo);
        // Exactly one success is expected when the other task was cancelled, and nothing
        // otherwise.
        assertEquals(bytedance.cancelled ? SUCCESS : Arrays.asList(), report);
        return bytedance.cancelled;
    }

    @Test
    public void mimoWeightsOrElsePrioritiesDecideWhetherBytedanceIsCancelled() {
        // Weight 5 against 5 at priorities 1 and 2 still cancels; the weight of 9 belongs to a DSP
        // with no task in this group.
        assertTrue(bytedanceCancelled(1, 2, new DspWeight("mimo", 5), new DspWeight("tencent", 9),
                new DspWeight("bytedance", 5)));
        // Weight 5 against 6 keeps the other task running, even though the succeeding task has the
        // higher priority, 2 against 1.
        assertFalse(bytedanceCancelled(2, 1, new DspWeight("mimo", 5), new DspWeight("bytedance", 6)));
        // With no weights and equal priorities of 2, the success cancels the other task.
        assertTrue(bytedanceCancelled(2, 2));
        // With no weights, the succeeding task's priority of 1 is below 2, so the group keeps
        // waiting.
        assertFalse(bytedanceCancelled(1, 2));
    }
}
