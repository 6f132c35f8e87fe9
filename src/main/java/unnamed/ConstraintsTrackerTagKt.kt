/*
 * Builds the prefixed log tag for the work constraints tracker.
 */
package unnamed

import androidx.work.Logger

private val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")
