// Stand-in for the Kotlin runtime's Result.Failure: a failed result holding its exception.
package unnamed;

public final class ErrorResult {
    public final Throwable exception;

    public ErrorResult(Throwable exception) {
        this.exception = exception;
    }
}
