// Stand-in for the task library's task: completes once, then runs its continuations on their executors.
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A task completes once, under lock. finish hands the steps queued by thenApply and thenAsync to
 * their executors, and a step added after completion runs at once. A thenAsync step waits on the
 * task its decoder returns. Any throwable fails the next task, with a non-Exception wrapped in
 * TaskFailureException.
 */
public final class PendingTaskImpl implements PendingTask {
    public final Object lock = new Object();
    public boolean complete;
    public boolean canceled;
    public Exception exception;
    public Object result;
    private final List<Step> waiting = new ArrayList<>();

    // The first outcome wins; a later one is dropped.
    public void finish(Object result, Exception exception) {
        List<Step> ready;
        synchronized (lock) {
            if (complete) {
                return;
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            lock.notifyAll();
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Step step : ready) {
            step.executor.execute(step);
        }
    }

    // The decoder's value, or what it throws, is the next task's outcome.
    public PendingTaskImpl thenApply(Executor executor, Decoder decoder) {
        return then(executor, decoder, 0, new PendingTaskImpl());
    }

    // The decoder hands back a task, whose outcome the next task takes.
    public PendingTaskImpl thenAsync(Executor executor, Decoder decoder) {
        return then(executor, decoder, 1, new PendingTaskImpl());
    }

    private PendingTaskImpl then(Executor executor, Decoder decoder, int kind, PendingTaskImpl next) {
        Step step = new Step(kind, this, decoder, next, executor);
        synchronized (lock) {
            if (!complete) {
                waiting.add(step);
                return next;
            }
        }
        executor.execute(step);
        return next;
    }

    private static final class Step implements Runnable {
        final int kind;
        final PendingTaskImpl source;
        final Decoder decoder;
        final PendingTaskImpl next;
        final Executor executor;

        Step(int kind, PendingTaskImpl source, Decoder decoder, PendingTaskImpl next, Executor executor) {
            this.kind = kind;
            this.source = source;
            this.decoder = decoder;
            this.next = next;
            this.executor = executor;
        }

        @Override
        public void run() {
            try {
                switch (kind) {
                    case 0:
                        next.finish(decoder.awaitTaskResult(source), null);
                        break;
                    case 1:
                        ((PendingTaskImpl) decoder.awaitTaskResult(source)).then(new ImmediateExecutor(0), null, 2, next);
                        break;
                    default:
                        // The returned task is done: next takes its outcome.
                        next.finish(source.result, source.exception);
                        break;
                }
            } catch (Throwable failure) {
                next.finish(null, failure instanceof Exception ? (Exception) failure : new TaskFailureException(failure));
            }
        }
    }
}
