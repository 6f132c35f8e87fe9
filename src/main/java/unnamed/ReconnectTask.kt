/*
 * Runnable that asks the manager to schedule a reconnect attempt.
 */
package unnamed

internal class ReconnectTask(private val manager: WebSocketManager)  : Runnable {

    override fun run() {
        manager.scheduleRetry()
    }
}
