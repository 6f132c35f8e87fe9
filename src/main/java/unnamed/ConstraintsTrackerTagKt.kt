package unnamed

/**
 * File-private log tag, built with the shared prefix.
 */
private val TAG: String = WorkLogger.tagWithPrefix("WorkConstraintsTracker")
