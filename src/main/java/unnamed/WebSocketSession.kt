package unnamed

import okio.ByteString

/** The OkHttp types the socket code uses under its own names */
typealias WebSocketClient = okhttp3.OkHttpClient

typealias WebSocketConnection = okhttp3.WebSocket

typealias SocketListener = okhttp3.WebSocketListener

typealias WebSocketListener = okhttp3.WebSocketListener

/**
 * A socket that keeps itself connected: its state (1 connecting, 2 connected, 3 closing,
 * 4 disconnected, 5 failed), the open socket, and pausing, resuming and sending.
 */
interface WebSocketSession {
    fun getState(): Int

    fun setState(state: Int)

    fun getSocket(): WebSocketConnection?

    fun resume()

    fun pause()

    fun isConnected(): Boolean

    fun sendText(message: String): Boolean

    fun sendBytes(byteString: ByteString): Boolean
}
