/*
 * Extends Map with the wrapped map and a lookup that falls back to a default derived from the key.
 */
package unnamed

/**
 * A read-only map that also answers absent keys with a default computed from the key.
 */
internal interface DefaultingMap<K, out V> : Map<K, V> {
    val map: Map<K, V>

    fun getOrImplicitDefault(key: K): V
}
