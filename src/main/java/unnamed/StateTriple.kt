package unnamed

/** Three state values compared together */
data class StateTriple<A, B, C>(
    val a: A,
    val b: B,
    val c: C
)
