/*
 * Keeps one OkHttp WebSocket connection alive and tracks its lifecycle in an integer state.
 * connect opens the socket through an anonymous listener that first updates state and then
 * forwards each event, posted onto handler, to the caller's listener. A failure posts
 * ReconnectTask, which calls scheduleRetry, which posts reconnectRunnable; that runs
 * reconnectIfNeeded and then connect, up to MAX_RETRY_COUNT times between successful opens. pause
 * sets closedManually to stop this loop and closes the socket, and resume clears the flag and
 * reconnects.
 */
package unnamed

import android.os.Handler
import android.os.Message
import com.game.common.utils.NetworkMonitor
import com.game.common.utils.WeakMessageHandler
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import kotlin.math.min
import okhttp3.Dispatcher
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

class WebSocketManager() : WebSocketSession{
    /**
     * Copies the builder's settings, then buildClient layers the timeouts and ping interval onto
     * the supplied client or onto a fresh one.
     */
    constructor(builder: WebSocketManagerBuilder) : this() {
        url = builder.url
        connectTimeout = builder.connectTimeout
        pingInterval = builder.pingInterval
        autoReconnect = builder.autoReconnect
        client = builder.client
        listener = builder.listener

        buildClient()
    }



    companion object WebSocketManagerCompanion{

        /** 默认心跳间隔 */
        const val HEARTBEAT_INTERVAL_MS: Long = 30_000

        /** Ping 响应超时时间 */
        const val PING_TIMEOUT_MS: Long = 10_000

        /** 初始重连延迟 */
        const val INITIAL_RETRY_DELAY_MS: Long = 10_000

        /** 最大重连延迟 */
        const val MAX_RETRY_DELAY_MS: Long = 10_000 * 12

        /** 最大重连次数 */
        const val MAX_RETRY_COUNT: Int = 10

        const val TAG = "WebSocketManager"

        fun newBuilder(): WebSocketManagerBuilder {
            return WebSocketManagerBuilder()
        }

        /**
         * The handler's message callback discards everything; the manager only posts Runnables,
         * and those run directly without reaching this callback.
         */
        private fun ignoreMessage(message: Message) {
            // Ignore for all messages
        }


    }

    var url: String? = null
    var connectTimeout: Long = 0
    var pingInterval: Long = 0
    var autoReconnect: Boolean = false
    var client: OkHttpClient? = null
    var listener: WebSocketListener? = null

    // 1 connecting, 2 connected, 3 closing, 4 disconnected, 5 failed
    private var state = 0

    /**
     * Socket from the latest connect; it stays set after closing, so isConnected also checks
     * state.
     */
    private var webSocket: WebSocket? = null

    private val lock: Lock = ReentrantLock()

    /**
     * Counts retries scheduled since the last open or closeSocket; scheduleRetry stops once it
     * reaches MAX_RETRY_COUNT.
     */
    private var retryCount = 0

    private var handler: WeakMessageHandler = WeakMessageHandler.create { message -> ignoreMessage(message) }

    private val reconnectRunnable = Runnable { reconnectIfNeeded() }

    /**
     * Set by pause and cleared by resume; while it is true scheduleRetry does nothing, so a
     * deliberate close is not undone.
     */
    private var closedManually = false

    override fun getState(): Int {
        return state
    }

    override fun getSocket(): WebSocket? {
        return webSocket
    }

    override fun setState(state: Int) {
        this.state = state
    }

    /**
     * Synchronized so two triggers, such as a timer and resume, cannot both pass the state check.
     * Without network it records 4 and stops. While the state is 1 or 2 it does nothing. Any other
     * state, including the initial 0, moves to 1 and connects.
     */
    @Synchronized
    fun reconnectIfNeeded() {
        if (!NetworkMonitor.getInstance().isConnected()) {
            setState(4)
            return
        }

        if (state == 2 || state == 1) {
            return // 已连接/连接中，无需操作
        }

        setState(1)
        connect()
    }

    fun resetRetryCount() {
        retryCount = 0
        // Also cancels a reconnectRunnable already waiting in handler, so an open or a manual
        // close is not followed by a stale attempt.
        handler.removeCallbacks(reconnectRunnable)
    }

    /**
     * Builds the client if it is missing, cancels every call on its dispatcher, then opens a
     * socket to url. A null url becomes an empty string, which Request.Builder rejects, so the
     * catch sets state 5.
     */
    fun connect() {
        if(client == null){
            buildClient()
        }

        try {
            client!!.dispatcher.cancelAll()
            lock.lockInterruptibly()
            AppLogger.tag(TAG).info("Socket url: $url")
            val request = Request.Builder().url(url ?: "").build()
            webSocket = client!!.newWebSocket(request, object: WebSocketListenerDelegate(handler, listener) {
                // State is set before super posts to the delegate. The 500 ms ReconnectTask still
                // has to pass scheduleRetry's checks.
                override fun onFailure(
                    webSocket: WebSocket,
                    t: Throwable,
                    response: Response?,
                ) {
                    setState(5)
                    super.onFailure(webSocket, t, response)

                    if (!isConnected()) {
                        this@WebSocketManager.handler.postDelayed(ReconnectTask(this@WebSocketManager), 500)
                    }
                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    // A successful open clears the retry budget, so a later drop gets the full
                    // MAX_RETRY_COUNT attempts again.
                    setState(2)
                    resetRetryCount()
                    super.onOpen(webSocket, response)
                }


                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    setState(3)
                    super.onClosing(webSocket, code, reason)

                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    setState(4)
                    super.onClosed(webSocket, code, reason)
                }
            })

        } catch (e: Exception) {
            e.printStackTrace()
            // A connect that failed to start is a failure, so a later reconnect may try again
            setState(5)
        } finally {
            lock.unlock()
        }
    }

    override fun resume(){
        closedManually = false
        reconnectIfNeeded()
    }

    override fun pause(){
        closedManually = true
        closeSocket()
    }

    fun closeSocket() {
        resetRetryCount()
        webSocket?.let {
            // Tries a normal close (1000), then going-away (1001). OkHttp's close returns false
            // when a close has already started or the socket is gone, and cancel then drops the
            // socket at once.
            var closed = it.close(1000, "Close the socket.")
            if (!closed) {
                closed = webSocket!!.close(1001, "Close the socket")
            }
            if (!closed) {
                webSocket!!.cancel()
            }
        }
        client?.dispatcher?.executorService?.shutdown()
        // Its executor is shut down, so a resume goes on with the same settings on a new one
        client = client?.newBuilder()?.dispatcher(Dispatcher())?.build()
    }

    /**
     * Connect, read and write timeouts all use connectTimeout. With the no-argument constructor,
     * connectTimeout and pingInterval stay 0, which OkHttp treats as no timeout and no pings.
     */
    private fun buildClient(){
        var build = client?:OkHttpClient.Builder().build()
        build = build.newBuilder()
            .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .readTimeout(connectTimeout,TimeUnit.MILLISECONDS)
            .writeTimeout(connectTimeout,TimeUnit.MILLISECONDS)
            .pingInterval(pingInterval, TimeUnit.MILLISECONDS)
            .retryOnConnectionFailure(true)
            .build()
        client = build
    }

    /**
     * Returns without scheduling when auto-reconnect is off, the socket was paused, the retries
     * are used up, or there is no network, in which case it records state 4.
     */
    fun scheduleRetry() {
        if(!autoReconnect || closedManually){
            return
        }

        if (retryCount >= MAX_RETRY_COUNT) {
            return
        }

        if (!NetworkMonitor.getInstance().isConnected()) {
            setState(4)
            return
        }

        // min(10_000, 120_000) gives 10,000 ms, so each retry waits 10 s.
        val delay = min(INITIAL_RETRY_DELAY_MS, MAX_RETRY_DELAY_MS)

        handler.postDelayed(reconnectRunnable, delay)
        // Counted when scheduled rather than when run, so a pending attempt already uses up
        // budget.
        retryCount++
    }


    /**
     * 是否已连接
     * @return true-已连接
     */
    override  fun isConnected() = webSocket != null && state == 2

    /**
     * 发送消息
     * @param message 消息
     */
    override  fun sendText(message: String): Boolean {
        return sendMessage(message)
    }

    override fun sendBytes(byteString: ByteString): Boolean {
        return sendMessage(byteString)
    }

    /**
     * Sends only while isConnected; otherwise it returns false without a retry. A rejected send,
     * which OkHttp returns when the socket is closing or its outgoing queue is full, triggers
     * scheduleRetry. Both kinds of message are logged at error level, with bytes decoded as UTF-8.
     */
    private fun sendMessage(message: Any): Boolean {
        var isSend = false
        if (isConnected()) {
            if (message is String) {
                isSend = webSocket!!.send(message)
                AppLogger.tag(TAG).error("发送消息(${if (isSend) "成功" else "失败"})：$message")
            } else if (message is ByteString) {
                isSend = webSocket!!.send(message)
                AppLogger.tag(TAG).error("发送消息(${if (isSend) "成功" else "失败"})：${message.string(Charsets.UTF_8)}")
            }

            if (!isSend) {
                scheduleRetry()
            }
        }
        return isSend
    }

     /**
      * Wraps the caller's listener: it logs each OkHttp callback on the socket's callback thread,
      * then posts the same call onto handler so the delegate runs on that handler's thread. A null
      * delegate leaves only the logging.
      */
     open class WebSocketListenerDelegate(
        private val handler: Handler,
        private val delegate: WebSocketListener?,
    ) : WebSocketListener() {

         override fun onMessage(webSocket: WebSocket, text: String) {
            super.onMessage(webSocket, text)
            // Empty texts are logged as warnings, non-empty ones as info.
            if (text.isNotEmpty()) {
                AppLogger.tag(TAG).info("收到消息：$text")
            } else {
                AppLogger.tag(TAG).warn("收到消息：$text")
            }
            handler.post {delegate?.onMessage(webSocket, text)}
        }

         override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
            super.onMessage(webSocket, bytes)
            if (bytes.size > 0) {
                AppLogger.tag(TAG).info("收到消息：${bytes.string(Charsets.UTF_8)}}")
            } else {
                AppLogger.tag(TAG).warn("收到消息：${bytes.string(Charsets.UTF_8)}}")
            }
            handler.post {delegate?.onMessage(webSocket, bytes)}
        }

         override fun onOpen(webSocket: WebSocket, response: Response) {
            super.onOpen(webSocket, response)
            AppLogger.tag(TAG).info("Socket connected.")
            handler.post {delegate?.onOpen(webSocket, response)}
        }

         override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosing(webSocket, code, reason)
            AppLogger.tag(TAG).debug("Socket is closing...")
            handler.post {delegate?.onClosing(webSocket, code, reason)}
        }

         override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            super.onClosed(webSocket, code, reason)
            AppLogger.tag(TAG).debug("Socket closed.")
            handler.post {delegate?.onClosed(webSocket, code, reason)}
        }

        override fun onFailure(
            webSocket: WebSocket,
            t: Throwable,
            response: Response?,
        ) {
            super.onFailure(webSocket, t, response)
            AppLogger.tag(TAG).debug("Socket closed.\n$t")
            handler.post {delegate?.onFailure(webSocket, t, response)}
        }
    }



    /**
     * Defaults are 10 s timeouts, 30 s pings and auto-reconnect on. url is not checked here.
     */
    class WebSocketManagerBuilder{
        var url: String? = null
        var connectTimeout: Long = 10_000
        var pingInterval: Long = 30_000
        var autoReconnect: Boolean = true
        var client: OkHttpClient? = null
        var listener: WebSocketListener? = null

        fun url(url: String?): WebSocketManagerBuilder {
            this.url = url
            return this
        }

        fun connectTimeout(connectTimeout: Long): WebSocketManagerBuilder {
            this.connectTimeout = connectTimeout
            return this
        }

        fun pingInterval(pingInterval: Long): WebSocketManagerBuilder {
            this.pingInterval = pingInterval
            return this
        }

        fun listener(listener: WebSocketListener?): WebSocketManagerBuilder {
            this.listener = listener
            return this
        }


        fun client(client: OkHttpClient?): WebSocketManagerBuilder {
            this.client = client
            return this
        }

        fun autoReconnect(autoReconnect: Boolean): WebSocketManagerBuilder {
            this.autoReconnect = autoReconnect
            return this
        }

        /**
         * Each call creates a new manager whose client is built from these settings.
         */
        fun build(): WebSocketManager {
            val builder = WebSocketManager(this)
            return builder
        }
    }

}
