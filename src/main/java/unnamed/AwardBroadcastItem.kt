package unnamed

/** A line of the home broadcast: itype 0 is a win in the game cgameid, others a withdrawal */
data class AwardBroadcastItem(
    val itype: Int = 0,
    val cnickname: String? = null,
    val imoney: Double = 0.0,
    val gid: String? = null,
    val cgameid: String? = null,
)
