/*
 * Chainable callbacks on an ApiResult. Each runs its action only when its state check passes, then
 * returns the same result.
 */
package unnamed

import com.game.common.http.exception.APIException

inline fun <T> ApiResult<T>.onApiError(action: (APIException) -> Unit): ApiResult<T> {
    if (isApiError()) {
        // The action is skipped when no exception is attached, even if isApiError is true.
        apiException()?.let { action(it) }
    }
    return this
}

inline fun <T> ApiResult<T>.onError(action: (code: Int, message: String) -> Unit): ApiResult<T> {
    if (hasError()) {
        action(code, errorMessage)
    }
    return this
}

inline fun <T> ApiResult<T>.onSuccess(action: (data: T) -> Unit): ApiResult<T> {
    if (isSuccess()) {
        action(data())
    }
    return this
}
