// Stand-in for the task library's completion source: the side that sets a task's outcome.
package unnamed;

public final class MessagingPayload {
    public final PendingTaskImpl task = new PendingTaskImpl();

    public void setResult(Object result) {
        task.finish(result, null);
    }

    public void setException(Exception exception) {
        task.finish(null, exception);
    }
}
