/*
 * equal is true for two nulls and false when only one is null. hash depends on element order and
 * gives 0 for a null array.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.Objects;

/**
 * Null-safe equality and hashing of field values.
 */
public final class Equality {
    private Equality() {
    }

    public static boolean equal(@Nullable Object a, @Nullable Object b) {
        return Objects.equals(a, b);
    }

    public static int hash(Object[] values) {
        return Arrays.hashCode(values);
    }
}
