package unnamed

/** The days of the sign-in and the server's time (ms) */
data class SignInTaskEntity(
    val serverCurrTime: Long = 0,
    val signInTasks: List<SignInItem>? = null,
)
