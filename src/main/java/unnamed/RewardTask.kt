/*
 * Holds one reward-center task as the server sends it; isReceived reads istate to tell whether its
 * reward has been taken.
 */
package unnamed

/** A task of the reward center; istate 1 can be received, 2 was received */
data class RewardTask(
    val ctaskid: String? = null,
    val cname: String? = null,
    val cdesc: String? = null,
    val clogourl: String? = null,
    val cjumpurl: String? = null,
    val ijumptype: Int = 0,
    val istate: Int = 0,
) {
    fun isReceived(): Boolean = istate == 2
}
