/*
 * Reads and writes a boolean at any byte offset by reading the whole aligned 4-byte int through
 * Unsafe, then picking or replacing one byte by shifting. Callers choose the BigEndian or
 * LittleEndian variant from IS_BIG_ENDIAN, because the byte's bit position inside the int depends
 * on native order.
 */
package unnamed;

import java.lang.reflect.Field;
import java.nio.ByteOrder;

import sun.misc.Unsafe;

/**
 * Byte-sized reads and writes through {@link Unsafe} done on the aligned int that holds the byte,
 * for runtimes whose Unsafe has no byte access.
 */
public final class UnsafeMemory {
    public static final boolean IS_BIG_ENDIAN = ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN;

    /**
     * Stays null when the theUnsafe field cannot be read, and then every read or write throws.
     */
    private static final Unsafe UNSAFE = getUnsafe();

    private UnsafeMemory() {
    }

    private static Unsafe getUnsafe() {
        try {
            Field field = Unsafe.class.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return (Unsafe) field.get(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    public static boolean getBooleanBigEndian(Object target, long offset) {
        // For example, offset 6 lies in the int at offset 4. Big-endian: ~6 & 3 is 1, so the shift
        // is 8 and bits 8 to 15 are read. Little-endian: 6 & 3 is 2, so the shift is 16. Any
        // nonzero byte counts as true.
        return getByte(target, offset, (((int) ~offset) & 3) << 3) != 0;
    }

    public static boolean getBooleanLittleEndian(Object target, long offset) {
        return getByte(target, offset, (((int) offset) & 3) << 3) != 0;
    }

    public static void putBooleanBigEndian(Object target, long offset, boolean value) {
        putByte(target, offset, (((int) ~offset) & 3) << 3, value ? 1 : 0);
    }

    public static void putBooleanLittleEndian(Object target, long offset, boolean value) {
        putByte(target, offset, (((int) offset) & 3) << 3, value ? 1 : 0);
    }

    private static byte getByte(Object target, long offset, int shift) {
        // offset & ~3 rounds down to the containing int; the unsigned shift and the 0xFF mask keep
        // just the one byte.
        return (byte) ((UNSAFE.getInt(target, offset & ~3L) >>> shift) & 0xFF);
    }

    private static void putByte(Object target, long offset, int shift, int value) {
        // ~(0xFF << shift) clears only the target byte before the new value is or-ed in, so the
        // other three bytes are written back as read; with shift 8 and value 1, the mask is
        // 0xFFFF00FF and 0x100 is added.
        int word = UNSAFE.getInt(target, offset & ~3L);
        UNSAFE.putInt(target, offset & ~3L, (word & ~(0xFF << shift)) | ((value & 0xFF) << shift));
    }
}
