package unnamed

/** The signed-in player's profile */
data class UserInfo(
    val userId: String? = null,
    var nickname: String? = null,
    var avaterUrl: String? = null,
    val testPlayUserType: Int = 0,
    val registerType: Int = 0,
    var cmobileno: String? = null,
    val googleEmail: String? = null,
)
