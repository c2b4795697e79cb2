package exec;

import java.util.concurrent.Executor;

/** Stand-in for the main-thread executor of WorkManager's task executor. */
public interface QueuedExecutor extends Executor {
}
