/*
 * Suppressing these errors lets the file use the standard library's internal InlineOnly annotation
 * and IndexingIterator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.internal.InlineOnly

/**
 * Consumes the iterator, so a second call finds no elements.
 */
public inline fun <T> Iterator<T>.forEach(operation: (T) -> Unit): Unit {
    for (element in this) operation(element)
}

public fun <T> Iterator<T>.withIndex(): Iterator<IndexedValue<T>> {
    return IndexingIterator(this) 
}

@InlineOnly
public inline fun <T> Iterator<T>.asIterator(): Iterator<T> = this
