package unnamed

/** A bet of the game records: awardFlag 0 is not drawn yet; a positive ibonus is a win */
data class GameRecord(
    val cprojid: String? = null,
    val cgameName: String? = null,
    val itmoney: Double? = null,
    val ibonus: Double? = null,
    val awardFlag: Int = 0,
    val ccreatedTime: Long = 0L,
)
