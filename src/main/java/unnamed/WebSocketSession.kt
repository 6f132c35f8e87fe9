/*
 * Declares the controls of a socket built on OkHttp's WebSocket. getSocket gives the open socket
 * or null, and sendText and sendBytes report their result as a Boolean, as WebSocket.send does.
 */
package unnamed

import okhttp3.WebSocket
import okio.ByteString

/**
 * A socket that keeps itself connected: its state (1 connecting, 2 connected, 3 closing,
 * 4 disconnected, 5 failed), the open socket, and pausing, resuming and sending.
 */
interface WebSocketSession {
    fun getState(): Int

    fun setState(state: Int)

    fun getSocket(): WebSocket?

    fun resume()

    fun pause()

    fun isConnected(): Boolean

    fun sendText(message: String): Boolean

    fun sendBytes(byteString: ByteString): Boolean
}
