package unnamed

/** A message of the deposit socket: type 1 is a deposit of [imoney] that succeeded */
data class WebSocketMessage(
    val itype: Int = 0,
    val imoney: Double = 0.0,
)
