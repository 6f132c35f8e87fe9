/*
 * Chooses by actionType alone: any value but BROWSER, WEBVIEW included, opens payUrl in
 * WebActivity. payUrl is passed on even when null.
 */
package unnamed

import android.content.Context
import com.game.common.utils.Utility
import com.game.fortune.recharge.RechargeActionType
import com.game.fortune.web.WebActivity

/** Opens an order's payment page: in the browser for BROWSER orders, else in the app's web page */
object PaymentLauncher {

    fun launch(context: Context, order: RechargeOrder) {
        if (order.actionType == RechargeActionType.BROWSER) {
            Utility.openUrl(order.payUrl)
        } else {
            WebActivity.startWithUrl(context, order.payUrl)
        }
    }
}
