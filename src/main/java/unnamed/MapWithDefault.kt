/*
 * Wraps a read-only map with a fallback function. Every Map member delegates to the wrapped map,
 * so size, lookups and equality see only the stored entries. Only getOrImplicitDefault calls the
 * default function.
 */
package unnamed

internal class MapWithDefault<K, out V>(override val map: Map<K, V>, private val default: (K) -> V) :
    DefaultingMap<K, V> {

    override fun get(key: K): V? = map[key]

    /**
     * For the map {a=null} with default {0}, key a returns null because it is mapped, and key b
     * returns 0.
     */
    override fun getOrImplicitDefault(key: K): V {
        val value = map[key]
        // A null value still counts as present when the key is actually mapped
        @Suppress("UNCHECKED_CAST")
        return if (value == null && !map.containsKey(key)) default(key) else value as V
    }

    override val entries: Set<Map.Entry<K, V>>
        get() = map.entries

    override val keys: Set<K>
        get() = map.keys

    override val size: Int
        get() = map.size

    override fun containsKey(key: K) = map.containsKey(key)

    override fun containsValue(value: @UnsafeVariance V) = map.containsValue(value)

    override fun isEmpty() = map.isEmpty()

    /**
     * This compares the wrapped map with other, so a wrapper equals a plain map that has the same
     * entries.
     */
    override fun equals(other: Any?) = map.equals(other)

    override fun hashCode() = map.hashCode()

    override fun toString() = map.toString()

    override val values: Collection<V>
        get() = map.values

}
