// Stand-in for the task library's task type, as a continuation is handed it.
package unnamed;

public interface PendingTask {
}
