/*
 * Calls the hidden class's static get through reflection. A missing class or method, any thrown
 * exception, or a non-String answer all yield an empty string.
 */
package unnamed

/**
 * Reads a system property (android.os.SystemProperties, which the SDK hides); empty when it is
 * unset or cannot be read.
 */
object SystemProperties {
    fun get(name: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as? String ?: ""
    } catch (e: Exception) {
        ""
    }
}
