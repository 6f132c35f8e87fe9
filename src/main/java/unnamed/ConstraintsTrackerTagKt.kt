package unnamed

import androidx.work.Logger as WorkLogger

/**
 * File-private log tag, built with the shared prefix.
 */
private val TAG: String = WorkLogger.tagWithPrefix("WorkConstraintsTracker")
