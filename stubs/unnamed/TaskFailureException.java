// Stand-in for the task library's unchecked wrapper of a task's failure.
package unnamed;

public final class TaskFailureException extends RuntimeException {
    public TaskFailureException(Throwable cause) {
        super(cause);
    }
}
