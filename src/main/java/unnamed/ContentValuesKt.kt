/*
 * Builds a ContentValues from key/value pairs, sized to the pair count. Each value goes to the put
 * overload for its runtime type, and null stores an explicit null.
 */
package unnamed

import android.content.ContentValues

fun contentValuesOf(vararg pairs: Pair<String, Any?>) : ContentValues {
    val values = ContentValues(pairs.size)
    for ((key, value) in pairs) {
        when (value) {
            null -> values.putNull(key)
            is String -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Boolean -> values.put(key, value)
            is Float -> values.put(key, value)
            is Double -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Byte -> values.put(key, value)
            is Short -> values.put(key, value)
            else -> {
                // Any other type, for example a List, makes the whole call throw with that class's
                // canonical name.
                val valueType = value.javaClass.canonicalName
                throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
            }
        }
    }
    return values
}
