package unnamed

import java.io.InputStream
import java.io.OutputStream
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlin.io.encoding.decodingWith
import kotlin.io.encoding.encodingWith

/**
 * Wraps this [InputStream] in a [Base64InputStream] that reads it using the specified [base64].
 *
 * @see OutputStream.encodeBase64Stream
 */
@SinceKotlin("1.8")
@ExperimentalEncodingApi
public fun InputStream.decodeBase64Stream(base64: Base64): InputStream =
    decodingWith(base64)

/**
 * Wraps this [OutputStream] in a [Base64OutputStream] that writes to it using the specified [base64].
 *
 * @see InputStream.decodeBase64Stream
 */
@SinceKotlin("1.8")
@ExperimentalEncodingApi
public fun OutputStream.encodeBase64Stream(base64: Base64): OutputStream =
    encodingWith(base64)
