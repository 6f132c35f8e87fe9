/*
 * A fun interface, so a lambda supplies the object each time get is called.
 */
package unnamed

/** Hands out a layout object when it is first needed */
fun interface LayoutProvider<T> {
    fun get(): T
}
