/*
 * Immutable record of a finished continuation: its result, optional cancellation callbacks, a
 * resume token and the cancellation cause.
 */
package unnamed

internal data class CompletedContinuation(
    @JvmField public val result: Any?,
    @JvmField public val cancelHandler: CancelHandler? = null,
    @JvmField public val onCancellation: ((cause: Throwable) -> Unit)? = null,
    @JvmField public val idempotentResume: Any? = null,
    @JvmField public val cancelCause: Throwable? = null
) {
    public val hasCancelCause: Boolean get() = cancelCause != null
    /**
     * The cancel handler runs before the onCancellation callback, and each runs only if it is
     * present.
     */
    fun invokeHandlers(cont: CancellableContinuationImpl<*>, cause: Throwable) {
        cancelHandler?.let { cont.callCancelHandler(it, cause) }
        onCancellation?.let { cont.callOnCancellation(it, cause) }
    }
}
