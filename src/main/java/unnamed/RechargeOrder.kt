package unnamed

import com.game.fortune.recharge.RechargeActionType

/** A created payment order: the page that takes the payment and how to open it */
data class RechargeOrder(
    val payUrl: String? = null,
    @RechargeActionType val actionType: Int = RechargeActionType.WEBVIEW,
) {
    // The amount asked for: a whole amount (recharge) or a piggy level's deposit
    var amount: Number = 0L
}
