/*
 * Holds two string constants, CONNECT and DISCONNECT, in an annotation class's companion object.
 */
package com.game.common.socket

annotation class WebSocketMessageType {
    companion object {
        const val CONNECT = "CONNECT"
        const val DISCONNECT = "DISCONNECT"
    }
}
