/*
 * Pairs encode and decode around Android's Base64 with NO_WRAP, so the output is a single line;
 * "abc" encodes to YWJj and decodes back to "abc".
 */
package unnamed

import android.util.Base64

/**
 * The encoding of the account fields the requests carry (mobile number, password, SMS code) and
 * of the login phone kept in the preferences: UTF-8 in Base64, without line breaks. A null or
 * empty value encodes to "", and a value that is not Base64 decodes to null.
 */
object Encoder {

    @JvmStatic
    fun encode(value: String?): String =
        if (value.isNullOrEmpty()) "" else Base64.encodeToString(value.toByteArray(), Base64.NO_WRAP)

    @JvmStatic
    fun decode(value: String?): String? = try {
        value?.let { String(Base64.decode(it, Base64.NO_WRAP)) }
    } catch (e: IllegalArgumentException) {
        // Only Base64 parse errors become null here; a null input already gives null through the
        // safe call.
        null
    }
}
