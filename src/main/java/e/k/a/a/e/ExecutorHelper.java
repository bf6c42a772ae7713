package e.k.a.a.e;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * One shared pool of four scheduled threads, on which DspAdLoadTask runs its loads.
 */
public class ExecutorHelper {

    public static final ScheduledExecutorService SCHEDULER = Executors.newScheduledThreadPool(4);
}
