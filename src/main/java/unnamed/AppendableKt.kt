/*
 * Extension helpers that chain writes onto any Appendable: several sequences at once, one value
 * through an optional transform, a newline after a char or sequence, or a subrange. The generic
 * variants return the receiver's own type, so calls can be chained without casts.
 */
package unnamed

fun <T : Appendable> T.appendAll(vararg value: CharSequence): T {
    for (c in value)
        append(c)
    return this
}

fun <T> Appendable.appendValue(value: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(value))
        // A null value is passed as a null CharSequence, which Appendable writes as the text
        // "null".
        value == null || value is CharSequence -> append(value as CharSequence?)
        value is Char -> append(value)
        else -> append(value.toString())
    }
}

inline fun Appendable.appendLine(): Appendable {
    return append('\n')
}

inline fun Appendable.appendCharLine(value: Char): Appendable {
    return append(value).append('\n')
}

inline fun Appendable.appendLine(value: CharSequence): Appendable {
    return append(value).append('\n')
}

@Suppress("UNCHECKED_CAST")
fun <T : Appendable> T.appendRange(value: CharSequence, startIndex: Int, endIndex: Int): T {
    // append returns plain Appendable, so the result is cast back to T to keep chaining.
    return append(value, startIndex, endIndex) as T
}
