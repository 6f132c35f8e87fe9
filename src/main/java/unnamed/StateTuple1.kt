/*
 * Immutable holder for one value; the data class supplies equality, copy and toString.
 */
package unnamed

data class StateTuple1<A>(
    val a: A
)
