/*
 * Holds one surprise package from the server. position and selected are list state outside the
 * constructor, so equals and copy ignore them.
 */
package unnamed

/** A surprise package: the amount to pay and the bonus rate in percent */
data class SurpriseItem(
    val imoney: Double = 0.0,
    val rate: Double = 0.0,
    val isAvailable: Boolean = false,
    val remainTimeStamp: Long = 0L,
) {
    var position: Int = -1
    var selected: Boolean = false
}
