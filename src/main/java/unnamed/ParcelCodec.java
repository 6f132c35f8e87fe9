/*
 * readBoolean reads one int and takes any nonzero value as true, not only MARKER. The class has no
 * instances.
 */
package unnamed;

import android.os.Parcel;

/**
 * How binder calls put booleans in a parcel: as an int, 1 for true and 0 for false.
 */
public final class ParcelCodec {
    /** The int written for true */
    public static final int MARKER = 1;

    private ParcelCodec() {
    }

    public static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
