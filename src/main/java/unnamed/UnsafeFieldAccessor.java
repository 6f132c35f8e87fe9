/*
 * Reads and writes fields at raw offsets through the inherited Unsafe. Doubles and floats travel
 * as their long or int bit patterns, and booleans go through UnsafeMemory helpers chosen by the
 * platform byte order.
 */
package unnamed;

import sun.misc.Unsafe;

/**
 * A field accessor that uses {@link sun.misc.Unsafe}.
 */
public final class UnsafeFieldAccessor extends MemoryAccessor {
  public UnsafeFieldAccessor(Unsafe unsafe) {
    super(unsafe);
  }

  @Override
  public final double getDouble(Object target, long offset) {
    // The bits are reinterpreted, not converted, so a stored long 0x3FF0000000000000 reads back as
    // 1.0.
    return Double.longBitsToDouble(unsafe.getLong(target, offset));
  }

  @Override
  public final float getFloat(Object target, long offset) {
    return Float.intBitsToFloat(unsafe.getInt(target, offset));
  }

  @Override
  public final void putBoolean(Object target, long offset, boolean value) {
    // The byte order picks which helper writes the boolean, and getBoolean makes the same choice
    // so reads match writes.
    if (UnsafeMemory.IS_BIG_ENDIAN) {
      UnsafeMemory.putBooleanBigEndian(target, offset, value);
    } else {
      UnsafeMemory.putBooleanLittleEndian(target, offset, value);
    }
  }

  @Override
  public final void putDouble(Object target, long offset, double value) {
    unsafe.putLong(target, offset, Double.doubleToLongBits(value));
  }

  @Override
  public final void putFloat(Object target, long offset, float value) {
    unsafe.putInt(target, offset, Float.floatToIntBits(value));
  }

  @Override
  public final boolean getBoolean(Object target, long offset) {
    if (UnsafeMemory.IS_BIG_ENDIAN) {
      return UnsafeMemory.getBooleanBigEndian(target, offset);
    } else {
      return UnsafeMemory.getBooleanLittleEndian(target, offset);
    }
  }
}
