/*
 * Decodes a QR format word into an error correction level and a data mask. decodeFormatInfo first
 * tries the two read values as given and, if neither matches closely enough, tries them again
 * after XOR with FORMAT_INFO_MASK. doDecodeFormatInfo compares the values against decodeLookup,
 * whose rows pair a pattern with the value handed to the constructor. The constructor splits that
 * value into the two fields, and equals and hashCode use only those fields.
 */
package unnamed;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public final class FormatInformation
{
    public static final int FORMAT_INFO_MASK = 0x5412;
    public static final int[][] decodeLookup;
    public final ErrorCorrectionLevel errorCorrectionLevel;
    public final byte dataMask;
    
    static {
        decodeLookup = new int[][] { { 21522, 0 }, { 20773, 1 }, { 24188, 2 }, { 23371, 3 }, { 17913, 4 }, { 16590, 5 }, { 20375, 6 }, { 19104, 7 }, { 30660, 8 }, { 29427, 9 }, { 32170, 10 }, { 30877, 11 }, { 26159, 12 }, { 25368, 13 }, { 27713, 14 }, { 26998, 15 }, { 5769, 16 }, { 5054, 17 }, { 7399, 18 }, { 6608, 19 }, { 1890, 20 }, { 597, 21 }, { 3340, 22 }, { 2107, 23 }, { 13663, 24 }, { 12392, 25 }, { 16177, 26 }, { 14854, 27 }, { 9396, 28 }, { 8579, 29 }, { 11994, 30 }, { 11245, 31 } };
    }
    
    public FormatInformation(final int formatInfo) {
        // Bits 3 and 4 select the level and bits 0 to 2 give the mask; for example 13, binary
        // 01101, gives forBits(1) and mask 5.
        this.errorCorrectionLevel = ErrorCorrectionLevel.forBits(formatInfo >> 3 & 0x3);
        this.dataMask = (byte)(formatInfo & 0x7);
    }
    
    public static FormatInformation decodeFormatInfo(final int maskedFormatInfo1, final int maskedFormatInfo2) {
        final FormatInformation formatInfo = doDecodeFormatInfo(maskedFormatInfo1, maskedFormatInfo2);
        if (formatInfo != null) {
            return formatInfo;
        }
        // Both values are retried after XOR with the mask only when the raw pair finds no match
        // within the limit; null means both passes failed.
        return doDecodeFormatInfo(maskedFormatInfo1 ^ FORMAT_INFO_MASK, maskedFormatInfo2 ^ FORMAT_INFO_MASK);
    }
    
    // exact match wins; otherwise the closest entry is accepted if it differs in at most 3 bits
    public static FormatInformation doDecodeFormatInfo(final int maskedFormatInfo1, final int maskedFormatInfo2) {
        int bestDifference = Integer.MAX_VALUE;
        int bestFormatInfo = 0;
        for (final int[] decodeInfo : FormatInformation.decodeLookup) {
            final int targetInfo = decodeInfo[0];
            if (targetInfo == maskedFormatInfo1 || targetInfo == maskedFormatInfo2) {
                return new FormatInformation(decodeInfo[1]);
            }
            int bitsDifference = numBitsDiffering(maskedFormatInfo1, targetInfo);
            // The strict less-than keeps the earlier row on a tie, so table order settles equal
            // distances.
            if (bitsDifference < bestDifference) {
                bestFormatInfo = decodeInfo[1];
                bestDifference = bitsDifference;
            }
            // Equal copies would give the same distance twice, so the second comparison is
            // skipped.
            if (maskedFormatInfo1 != maskedFormatInfo2) {
                bitsDifference = numBitsDiffering(maskedFormatInfo2, targetInfo);
                if (bitsDifference < bestDifference) {
                    bestFormatInfo = decodeInfo[1];
                    bestDifference = bitsDifference;
                }
            }
        }
        if (bestDifference <= 3) {
            return new FormatInformation(bestFormatInfo);
        }
        return null;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof FormatInformation)) {
            return false;
        }
        final FormatInformation other = (FormatInformation)o;
        return this.errorCorrectionLevel == other.errorCorrectionLevel && this.dataMask == other.dataMask;
    }
    
    @Override
    public int hashCode() {
        return this.errorCorrectionLevel.ordinal() << 3 | this.dataMask;
    }
    
    /**
     * Counts the set bits of the XOR, which is the Hamming distance: 0b1010 and 0b0110 give
     * 0b1100, so the result is 2.
     */
    public static int numBitsDiffering(final int a, final int b) {
        return Integer.bitCount(a ^ b);
    }
    
    public ErrorCorrectionLevel getErrorCorrectionLevel() {
        return this.errorCorrectionLevel;
    }
    
    public byte getDataMask() {
        return this.dataMask;
    }
}
