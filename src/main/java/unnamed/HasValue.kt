/*
 * Exposes one read-only value of any type, which may be null.
 */
package unnamed

/**
 * An element that holds a constant value.
 */
interface HasValue {
    val value: Any?
}
