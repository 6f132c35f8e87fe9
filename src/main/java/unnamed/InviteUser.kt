package unnamed

/** An invited friend; one without an id is the list's loading row */
data class InviteUser(
    val iinviteUserId: String? = null,
    val iinviteUserName: String? = null,
    val itodayBonus: Double = 0.0,
    val itotalBonus: Double = 0.0,
)
