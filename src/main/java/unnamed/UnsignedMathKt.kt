/*
 * Unsigned arithmetic on signed Int and Long. Comparisons flip the sign bit. For values beyond the
 * signed range, division and string conversion halve with an unsigned shift, divide signed, then
 * correct by one step.
 */
package unnamed

@ExperimentalUnsignedTypes
internal infix fun ULong.ulongToRadixString(radix: Int): String {
    val value = toLong()
    if (value >= 0) return value.toString(radix)

    val radixLong = radix.toLong()
    // Example, radix 10 with 2^64-1: halved 9223372036854775807 over 10 gives 922337203685477580,
    // doubled 1844674407370955160, rem 15 reaches 10, so quotient becomes ...161 and rem 5.
    var quotient = (value ushr 1) / radixLong shl 1
    var rem = value - quotient * radixLong
    if (rem >= radixLong) {
        rem -= radixLong
        quotient += 1L
    }

    return quotient.toString(radix) + rem.toString(
        radix
    )
}

@ExperimentalUnsignedTypes
internal fun ULong.ulongToString(): String = ulongToRadixString(10)

@PublishedApi
@ExperimentalUnsignedTypes
internal fun UInt.compareUInt(other: UInt): Int =
    (toInt() xor Int.MIN_VALUE).compareTo(other.toInt() xor Int.MIN_VALUE)


@PublishedApi
@ExperimentalUnsignedTypes
internal fun ULong.compareULong(other: ULong): Int =
    (toLong() xor Long.MIN_VALUE).compareTo(other.toLong() xor Long.MIN_VALUE)

@PublishedApi
@ExperimentalUnsignedTypes
internal fun divideUInt(a: UInt, b: UInt): UInt = (a.toLong() / b.toLong()).toUInt()

@PublishedApi
@ExperimentalUnsignedTypes
internal fun remainderUInt(a: UInt, b: UInt): UInt = (a.toLong() % b.toLong()).toUInt()

@PublishedApi
@ExperimentalUnsignedTypes
internal fun divideULong(a: ULong, b: ULong): ULong {
    val dividend = a.toLong()
    val divisor = b.toLong()
    // a divisor with the top bit set fits into the dividend at most once
    if (divisor < 0) {
        return if (a < b) 0uL else 1uL
    }
    if (dividend >= 0) {
        return (dividend / divisor).toULong()
    }
    val quotient = ((dividend ushr 1) / divisor) shl 1
    val rem = dividend - quotient * divisor
    // The doubled halved quotient can be one short; a remainder still at least b adds one.
    return (quotient + if (rem.toULong() < b) 0 else 1).toULong()
}

@PublishedApi
@ExperimentalUnsignedTypes
internal fun remainderULong(a: ULong, b: ULong): ULong {
    val dividend = a.toLong()
    val divisor = b.toLong()
    if (divisor < 0) {
        return if (a >= b) (dividend - divisor).toULong() else a
    }
    if (dividend >= 0) {
        return (dividend % divisor).toULong()
    }
    val rem = dividend - (((dividend ushr 1) / divisor) shl 1) * divisor
    return (rem - if (rem.toULong() < b) 0L else divisor).toULong()
}

/*
 * 通用算法
 */
@PublishedApi
@ExperimentalUnsignedTypes
internal fun uintToDouble(v: Int): Double = (v and Int.MAX_VALUE) + (v ushr 31 shl 30).toDouble() * 2

@PublishedApi
@ExperimentalUnsignedTypes
internal fun ulongToDouble(v: Long): Double {
    // The top 53 bits convert exactly and are scaled by 2048, then the low 11 bits are added,
    // avoiding a negative conversion.
    return (v ushr 11).toDouble() * (1L shl 11) + (v and ((1L shl 11) - 1))
}

@PublishedApi
@ExperimentalUnsignedTypes
internal fun Double.doubleToUInt(): UInt {
    return when {
        isNaN() || this <= uintToDouble(0) -> 0u
        this >= uintToDouble(UInt.MAX_VALUE.toInt()) -> UInt.MAX_VALUE
        this <= Int.MAX_VALUE.toDouble() -> toInt().toUInt()
        else -> {
            val small = (this - Int.MAX_VALUE).toInt()
            small.toUInt() + Int.MAX_VALUE.toUInt()
        }
    }
}

@PublishedApi
@ExperimentalUnsignedTypes
internal fun Double.doubleToULong(): ULong {
    return when {
        isNaN() || this <= ulongToDouble(0) -> 0u
        this >= ulongToDouble(ULong.MAX_VALUE.toLong()) -> ULong.MAX_VALUE
        this < Long.MAX_VALUE.toDouble() -> toLong().toULong()
        else -> {
            val small = (this - Long.MAX_VALUE.toDouble()).toLong()
            // Long.MAX_VALUE as a double is 2^63, so the subtraction removes 2^63 and MAX_VALUE
            // plus 1 restores it.
            small.toULong() + Long.MAX_VALUE.toULong() + 1u
        }
    }
}
