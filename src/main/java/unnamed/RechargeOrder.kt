package unnamed

import com.game.fortune.recharge.RechargeActionType

/** A created payment order: the page that takes the payment and how to open it */
data class RechargeOrder(
    val payUrl: String? = null,
    @RechargeActionType val actionType: Int = RechargeActionType.WEBVIEW,
) {
    var amount: Long = 0L
}
