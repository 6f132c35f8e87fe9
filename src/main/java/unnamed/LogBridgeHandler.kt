package unnamed

import java.util.logging.Handler
import java.util.logging.LogRecord

/** Forwards java.util.logging records to LogSink. */
class LogBridgeHandler : Handler() {
    companion object {
        val instance = LogBridgeHandler()
    }

    /**
     * The raw message is forwarded; record parameters are not substituted into it.
     */
    override fun publish(record: LogRecord) {
        // An anonymous logger has no name, and a record may have no message
        val name: String = record.getLoggerName() ?: ""
        val level = LogLevelMapper.level(record)
        val message: String = record.getMessage() ?: ""
        val thrown = record.getThrown()
        LogSink.log(name, level, message, thrown)
    }

    /**
     * Nothing is buffered here.
     */
    override fun flush() {}
    override fun close() {}
}
