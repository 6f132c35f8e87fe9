/*
 * Subclasses receive an Unsafe at construction and implement typed reads and writes of boolean,
 * float and double fields. target is the object and offset is the field's raw offset, as Unsafe
 * takes it.
 */
package unnamed;

import sun.misc.Unsafe;

/**
 * Reads and writes fields of objects through {@link Unsafe}, at raw offsets.
 */
public abstract class MemoryAccessor {
    protected final Unsafe unsafe;

    protected MemoryAccessor(Unsafe unsafe) {
        this.unsafe = unsafe;
    }

    public abstract boolean getBoolean(Object target, long offset);

    public abstract void putBoolean(Object target, long offset, boolean value);

    public abstract float getFloat(Object target, long offset);

    public abstract void putFloat(Object target, long offset, float value);

    public abstract double getDouble(Object target, long offset);

    public abstract void putDouble(Object target, long offset, double value);
}
