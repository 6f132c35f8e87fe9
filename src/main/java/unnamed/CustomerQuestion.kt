/*
 * Groups nest their questions in sub. expanded is declared in the body, so equals, hashCode and
 * copy ignore it.
 */
package unnamed

/** A help question group, or one of its questions, as the support page lists them */
data class CustomerQuestion(
    val id: String? = null,
    val name: String? = null,
    val sub: List<CustomerQuestion>? = null,
    /** The answer of a question */
    val content: String? = null,
) {
    var expanded: Boolean = false
}
