package unnamed

/** Two state values compared together */
data class StatePair<A, B>(
    val a: A,
    val b: B
)
