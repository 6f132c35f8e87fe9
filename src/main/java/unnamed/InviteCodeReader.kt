/*
 * Reads the referrer parameters on each call and turns a missing or empty "ic" value into null.
 */
package unnamed

import android.app.Application
import com.game.common.InstallReferrerHelper

/** The invite code the app was installed with: the "ic" parameter of the Play install referrer */
object InviteCodeReader {
    fun read(app: Application): String? =
        InstallReferrerHelper.getReferrerParams()["ic"]?.toString()?.takeIf { it.isNotEmpty() }
}
