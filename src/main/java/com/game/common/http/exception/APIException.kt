package com.game.common.http.exception

/**
 * A request the server answered with a failure: its code and message.
 */
class APIException(val code: Int, message: String?) : Exception(message)
