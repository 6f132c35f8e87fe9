package unnamed

/** The hex digest of some bytes, as [ByteCodec] makes it */
object BytesEncoder {
    fun encode(bytes: ByteArray): String = ByteCodec.bytesToString(ByteCodec.encodeBytes(bytes))
}
