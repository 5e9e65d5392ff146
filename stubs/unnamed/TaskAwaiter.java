// Stand-in for the task library's blocking await.
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class TaskAwaiter {
    /**
     * Allows the main thread, where the task library's await throws.
     */
    public static Object await(PendingTaskImpl task) throws ExecutionException, InterruptedException {
        synchronized (task.lock) {
            while (!task.complete) {
                task.lock.wait();
            }
            if (task.canceled) {
                throw new CancellationException("Task is already canceled.");
            }
            if (task.exception != null) {
                throw new ExecutionException(task.exception);
            }
            return task.result;
        }
    }
}
