/*
 * Wraps either a server reply or a local failure in one type that callers ask for success, data
 * and error text. The error factory keeps the code of an APIException and gives any other
 * throwable LOCAL_ERROR. isApiError and apiException then tell server failures apart from local
 * ones.
 */
package unnamed

import com.game.common.http.exception.APIException

/**
 * The server's answer to one request: `code`, `message`, `success` and `data`, as the JSON carries
 * them. A request that failed on this side (no answer, a broken body) is a failure that carries
 * its exception in [error]; a failure the server answered becomes an [APIException].
 */
open class ApiResult<T>(
    val code: Int = 0,
    val message: String? = null,
    val success: Boolean = false,
    val data: T? = null,
) {
    /**
     * Gson skips transient fields, so this is never read from JSON and only the factory sets it.
     */
    @Transient
    var error: Exception? = null
        private set

    val isSuccess: Boolean
        get() = success

    val errorMessage: String
        get() = message ?: error?.message ?: ""

    /**
     * A local failure whose throwable says "timeout" gives "[-1]timeout".
     */
    val errorInfo: String
        get() = "[$code]$errorMessage"

    /**
     * The JvmName keeps this from clashing on the JVM with the isSuccess property getter, which
     * has the same name.
     */
    @JvmName("succeeded")
    fun isSuccess(): Boolean = success

    @Suppress("UNCHECKED_CAST")
    @JvmName("requireData")
    fun data(): T = data as T

    @JvmName("messageText")
    fun message(): String = errorMessage

    fun hasError(): Boolean = !success

    /**
     * && binds before ||. A failure with no exception counts, and so does any APIException; a
     * local exception of another kind does not.
     */
    fun isApiError(): Boolean = !success && error == null || error is APIException

    /**
     * A server failure with no stored exception gets a new APIException, built from its code and
     * message, on every call.
     */
    fun apiException(): APIException? =
        error as? APIException ?: if (isApiError()) APIException(code, message) else null

    companion object ResourceFactory {
        /** The code of a failure that no server answer carries */
        const val LOCAL_ERROR = -1

        /**
         * A throwable that is not an Exception is wrapped in RuntimeException, because error holds
         * only Exception.
         */
        fun <T> error(throwable: Throwable): ApiResult<T> = ApiResult<T>(
            (throwable as? APIException)?.code ?: LOCAL_ERROR, throwable.message
        ).also { it.error = throwable as? Exception ?: RuntimeException(throwable) }
    }
}

/** The same result under the name most view models use */
typealias Resource<T> = ApiResult<T>
