/*
 * Holds a virtual-currency wallet account that Gson fills using the serialized names and that
 * Android passes between components as a Parcelable. Its WalletInfo status checks all derive from
 * icheckstate.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 虚拟货币账户
 */
data  class VirtualWallet(
    val id: String? = null,
    @SerializedName("bankname")val walletType: String? = null,
    @SerializedName("bankcard")val account: String? = null,
    @SerializedName("bankcardStar")val accountStar: String? = null,
    @SerializedName("realname")val holderName: String? = null,
    val email: String? = null,
    val icheckstate: Int = 0,
    val realCheckDesc: String? = null,
): WalletInfo {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one order without the
     * other shifts every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(walletType)
        parcel.writeString(account)
        parcel.writeString(accountStar)
        parcel.writeString(holderName)
        parcel.writeString(email)
        parcel.writeInt(icheckstate)
        parcel.writeString(realCheckDesc)
    }

    override fun describeContents(): Int {
        return 0
    }

   /**
    * A null holderName or accountStar shows as the literal text null, because string templates
    * stringify null.
    */
   public override val displayInfo: String
            get() = "$holderName | ${accountStar}"

    /**
     * States 1 and 4 both count as bound, so a state-4 wallet is also disallowModify. State 0 is
     * under review and 2 is review failed. Any other value returns false from all four checks.
     */
    override fun hasBound(): Boolean {
        return icheckstate == 1 || icheckstate == 4
    }

    override fun underReview(): Boolean {
        return icheckstate == 0
    }

    override fun reviewFailed(): Boolean {
        return icheckstate == 2
    }

    override fun disallowModify(): Boolean {
        return icheckstate == 4
    }

    /**
     * Must be named CREATOR for the Parcelable framework to find it and rebuild instances through
     * the Parcel constructor.
     */
    companion object CREATOR : Parcelable.Creator<VirtualWallet> {
        override fun createFromParcel(parcel: Parcel): VirtualWallet {
            return VirtualWallet(parcel)
        }

        override fun newArray(size: Int): Array<VirtualWallet?> {
            return arrayOfNulls(size)
        }
    }
}
