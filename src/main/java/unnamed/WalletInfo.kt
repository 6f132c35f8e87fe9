/*
 * Parcelable, so a payout account can travel in an Intent or Bundle.
 */
package unnamed

import android.os.Parcelable

/** A payout account and its review state */
interface WalletInfo : Parcelable {
    val displayInfo: String

    fun hasBound(): Boolean

    fun underReview(): Boolean

    fun reviewFailed(): Boolean

    fun disallowModify(): Boolean
}
