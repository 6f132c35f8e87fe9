/*
 * Any input, empty included, yields 32 lowercase hex characters.
 */
package unnamed

/** The hex digest of some bytes, as [ByteCodec] makes it */
object BytesEncoder {
    fun md5Hex(bytes: ByteArray): String = ByteCodec.bytesToString(ByteCodec.md5(bytes))
}
