/*
 * Declares the two cancellation hooks: one runs a CancelHandler, and the other runs an
 * onCancellation lambda, which always receives a non-null cause.
 */
package unnamed

/**
 * The continuation side that runs the handlers a [CompletedContinuation] holds when it is
 * cancelled.
 */
internal abstract class CancellableContinuationImpl<in T> {
    abstract fun callCancelHandler(handler: CancelHandler, cause: Throwable?)

    abstract fun callOnCancellation(onCancellation: (cause: Throwable) -> Unit, cause: Throwable)
}
