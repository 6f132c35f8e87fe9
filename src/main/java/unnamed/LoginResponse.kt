package unnamed

/** The session a sign-in answers with */
data class LoginResponse(
    val userId: String? = null,
    val accessToken: String? = null,
    val cookieKey: String? = null,
    val userType: Int = 0,
    val playerType: Int = 0,
    val registerType: Int = 0,
    val isRegister: Boolean = false,
)
