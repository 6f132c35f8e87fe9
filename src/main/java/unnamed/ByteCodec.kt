/*
 * md5 returns 16 bytes. bytesToString writes two lowercase hex digits per byte, read unsigned, so
 * a byte of -1 becomes ff.
 */
package unnamed

import java.security.MessageDigest

/**
 * Turns bytes into the fixed-length digest that identifiers are built from (MD5), and digests into
 * lowercase hex text.
 */
object ByteCodec {

    fun md5(bytes: ByteArray): ByteArray = MessageDigest.getInstance("MD5").digest(bytes)

    fun bytesToString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
