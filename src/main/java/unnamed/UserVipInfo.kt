/*
 * Carries a user's VIP level, sign-in and cashback bonuses, and withdrawal caps, and passes
 * between Android components as a Parcel. The Parcel constructor and writeToParcel form one wire
 * format: both must list the same fields in the same order and types, or every later field is
 * misread. equals and hashCode cover all fourteen fields, and the predicates derive eligibility
 * from flag and bonus pairs.
 */
package unnamed

import android.os.Parcel
import android.os.Parcelable

data class UserVipInfo(
    val ilevel: Int = 0,
    val maxLevel: Int = 0,
    val nextLevel: Int? = null,
    val isignIn: Int = 0,
    val signInBouns: Double = 0.0,
    val icashBack: Int = 0,
    val cashBackBouns: Double = 0.0,
    val cashBackRate: Float = 0f,
    val cashBackTomoorowBouns: Double = 0.0,
    val imoneyFetch: Double = 0.0,
    val needIfillMoney: Double = 0.0,
    val signInOrCash: Int = 0,
    val dailayWithdrawMax:Double = 0.0,
    val totalWithdrawMax:Double = 0.0
) : Parcelable {

    fun isCurrentLevel(level: Int): Boolean = level == ilevel
    /**
     * Needs both a matching level and no next level; for example, ilevel 5, maxLevel 5 and
     * nextLevel 6 gives false.
     */
    fun isMaxLevel(): Boolean = ilevel == maxLevel && nextLevel == null

    /**
     * True only when the flag is 0 and the bonus is positive; isignIn 0 with signInBouns 0.0 gives
     * false.
     */
    fun canSignIn(): Boolean = isignIn == 0 && signInBouns > 0

    /**
     * Same rule as canSignIn, applied to the cashback flag and cashback amount.
     */
    fun canCashback(): Boolean {
        return icashBack == 0 && cashBackBouns > 0
    }

    /**
     * nextLevel is read with readValue to match writeValue, so a written null comes back as null;
     * the safe cast also turns any non-Int into null.
     */
    constructor(parcel: Parcel) : this(
        ilevel = parcel.readInt(),
        maxLevel = parcel.readInt(),
        nextLevel = parcel.readValue(
            Int::class.java.classLoader
        ) as? Int,
        isignIn = parcel.readInt(),
        signInBouns = parcel.readDouble(),
        icashBack = parcel.readInt(),
        cashBackBouns = parcel.readDouble(),
        cashBackRate = parcel.readFloat(),
        cashBackTomoorowBouns = parcel.readDouble(),
        imoneyFetch = parcel.readDouble(),
        needIfillMoney = parcel.readDouble(),
        signInOrCash = parcel.readInt(),
        dailayWithdrawMax = parcel.readDouble(),
        totalWithdrawMax = parcel.readDouble()
    )

    /**
     * Named CREATOR because that is the static field the Parcelable protocol looks up to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<UserVipInfo> {

        override fun createFromParcel(parcel: Parcel): UserVipInfo {
            return UserVipInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserVipInfo?> {
            return arrayOfNulls(size)
        }
    }

    // Equality requires the exact same runtime class, not just a subtype.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as UserVipInfo

        if (ilevel != other.ilevel) return false
        if (maxLevel != other.maxLevel) return false
        if (nextLevel != other.nextLevel) return false
        if (isignIn != other.isignIn) return false
        if (signInBouns != other.signInBouns) return false
        if (icashBack != other.icashBack) return false
        if (cashBackBouns != other.cashBackBouns) return false
        if (cashBackRate != other.cashBackRate) return false
        if (cashBackTomoorowBouns != other.cashBackTomoorowBouns) return false
        if (imoneyFetch != other.imoneyFetch) return false
        if (needIfillMoney != other.needIfillMoney) return false
        if (signInOrCash != other.signInOrCash) return false
        if (dailayWithdrawMax != other.dailayWithdrawMax) return false
        return totalWithdrawMax == other.totalWithdrawMax
    }

    /**
     * Folds the fields with the 31 multiplier in declaration order; for example, ilevel 1 and
     * maxLevel 2 give 31*1+2 = 33 before nextLevel is added.
     */
    override fun hashCode(): Int {
        var result = ilevel
        result = 31 * result + maxLevel
        // A null nextLevel hashes like 0, so it collides with nextLevel 0, but equals still tells
        // them apart.
        result = 31 * result + (nextLevel ?: 0)
        result = 31 * result + isignIn
        result = 31 * result + signInBouns.hashCode()
        result = 31 * result + icashBack
        result = 31 * result + cashBackBouns.hashCode()
        result = 31 * result + cashBackRate.hashCode()
        result = 31 * result + cashBackTomoorowBouns.hashCode()
        result = 31 * result + imoneyFetch.hashCode()
        result = 31 * result + needIfillMoney.hashCode()
        result = 31 * result + signInOrCash
        result = 31 * result + dailayWithdrawMax.hashCode()
        result = 31 * result + totalWithdrawMax.hashCode()
        return result
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ilevel)
        parcel.writeInt(maxLevel)
        // writeValue writes a type tag, so a null nextLevel survives the round trip; the other
        // fields use fixed-width primitive writes.
        parcel.writeValue(nextLevel)
        parcel.writeInt(isignIn)
        parcel.writeDouble(signInBouns)
        parcel.writeInt(icashBack)
        parcel.writeDouble(cashBackBouns)
        parcel.writeFloat(cashBackRate)
        parcel.writeDouble(cashBackTomoorowBouns)
        parcel.writeDouble(imoneyFetch)
        parcel.writeDouble(needIfillMoney)
        parcel.writeInt(signInOrCash)
        parcel.writeDouble(dailayWithdrawMax)
        parcel.writeDouble(totalWithdrawMax)
    }


}
