/*
 * Wraps one private preferences file that open finds by FILE_NAME. getString answers null for an
 * absent key, and putString saves through apply.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

/** Strings kept under keys in a preferences file of their own, such as the cached home data */
class KeyValueStore private constructor(private val preferences: SharedPreferences) {

    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        // apply updates memory at once and writes to disk in the background. A null value removes
        // the key.
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        private const val FILE_NAME = "com.fortune.key_value_store"

        fun open(context: Context): KeyValueStore =
            KeyValueStore(context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE))
    }
}
