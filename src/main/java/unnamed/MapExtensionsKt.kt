package unnamed

import kotlin.SinceKotlin

@SinceKotlin("1.2")
    /**
     * Returns the value for the given [key] or [defaultValue] if the key was not present in the map.
     */
inline fun <K, V> Map<out K, V>.getOrDefaultValue(key: K, defaultValue: V): V =
    @Suppress("CAST_NEVER_SUCCEEDS", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    (this as java.util.Map<K, V>).getOrDefault(key, defaultValue)


@SinceKotlin("1.2")
/**
 * Removes the entry for the specified key only if it is mapped to the specified value and returns `true`,
 * or does nothing and returns `false` otherwise.
 */
public inline fun <K, V> Map<out K, V>.removeEntry(key: K, value: V): Boolean =
    @Suppress("UNCHECKED_CAST")
    (this as MutableMap<K, V>).remove(key, value)
