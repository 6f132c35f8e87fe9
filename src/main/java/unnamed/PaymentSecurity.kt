/*
 * Immutable record of four optional strings and an int state that can be passed between Android
 * components in a Parcel. The Parcel constructor reads the fields in the same order writeToParcel
 * writes them, and CREATOR rebuilds instances through that constructor.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class PaymentSecurity(
        val cemailaddr: String? = null,
        val crealname: String? = null,
        val mobileNo: String? = null,
        val desc: String? = null,
        val state: Int = 0
) : Parcelable {

    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    )

    /**
     * True for state 0 or 3; state 2 is reported by isPassed instead, so no state satisfies both
     * methods.
     */
    fun authentication() = state == 0 || state == 3

    fun isPassed() = state == 2

    /**
     * The write order must stay identical to the read order in the Parcel constructor, or values
     * land in the wrong fields on the receiving side.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cemailaddr)
        parcel.writeString(crealname)
        parcel.writeString(mobileNo)
        parcel.writeString(desc)
        parcel.writeInt(state)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentSecurity> {
        override fun createFromParcel(parcel: Parcel): PaymentSecurity {
            return PaymentSecurity(parcel)
        }

        override fun newArray(size: Int): Array<PaymentSecurity?> {
            return arrayOfNulls(size)
        }
    }

}
