/*
 * A watchdog timeout for one socket: on expiry it closes the socket so blocked I/O ends, and it
 * reports the expiry as a SocketTimeoutException.
 */
package unnamed

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level
import okio.AsyncTimeout

/**
 * An [AsyncTimeout] that closes [socket] when it times out.
 */
internal class SocketCloseTimeout(val socket: Socket) : AsyncTimeout() {
  /**
   * The cause stays attached when one is given, so callers still see why the wait ended.
   */
  override fun newTimeoutException(cause: IOException?): IOException =
    SocketTimeoutException("timeout").also { interruptedIOException ->
      if (cause != null) {
        interruptedIOException.initCause(cause)
      }
    }

  override fun timedOut() {
    try {
      socket.close()
    } catch (e: Exception) {
      PlatformLogger.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
    } catch (e: AssertionError) {
      // Close failures are only logged; an AssertionError is also swallowed when
      // isAndroidGetsocknameError marks it, and any other one is rethrown.
      if (e.isAndroidGetsocknameError) {
        PlatformLogger.logger().log(Level.WARNING, "Failed to close timed out socket $socket", e)
      } else {
        throw e
      }
    }
  }
}
