/*
 * Holds the app's settings for top-up and withdrawal limits and fees, referral bonuses, betting
 * rules, login types and wallet types. Every field has a default, so the no-argument constructor
 * gives a usable empty config. isEmpty judges the config only by the two withdrawal amount lists.
 * Each WalletType entry carries a state flag, and isAvailable treats only 0 as enabled.
 */
package unnamed

data class AppConfig(
    val fill_min_money: Int = 0, //充值-最小金额
    val fill_max_money: Int = 0, //充值-最大金额
    val withdraw_min_money: Int = 0, //有流水提现-最小金额
    val withdraw_nofill_min_money: Int = 0, //无流水提现-最小金额
    val withdraw_max_money: Int = 0, //提现最大金额
    val withdraw_rate_fee: Float = 0.toFloat(), //有流水提现手续费
    val withdraw_rate_fee_1: Float = 0.toFloat(), //无流水提现手续费
    val withdraw_list_no_filled: List<Long> = listOf(), //无流水提现金额列表
    val withdraw_list_have_filled: List<Long> = listOf(), //有流水提现金额列表
    val direct_register_bonus: Double = 0.0, //直推注册奖励
    val indirect_register_bonus: Double = 0.0, //间推注册奖励
    val direct_fill_rate: Double = 0.0, //直推首冲奖励百分比
    val indirect_fill_rate: Double = 0.0, //间推首冲奖励百分比
    val gullak_rate: Float = 0.0.toFloat(), //盲猜派奖比例
    val prize_pool_limit: Double = 0.0, //奖池上限
    val cast_min_money: Int = 0, //投注最小金额
    val cast_between_time: Int = 0, // 重复下注的时间间隔
    val show_invite_top: Int = 1, // 前端显示Top邀请奖励信息
    val login_types: List<Int> = listOf(), // 显示登入类型
    val payment_wallet_types: List<WalletType> = listOf(), //充值钱包类型列表
    val withdraw_wallet_types: List<WalletType> = listOf()  //提现钱包类型列表
) {
    companion object {
        /**
         * One shared instance built from the defaults, so both withdrawal lists are empty and its
         * isEmpty() returns true.
         */
        val DEFAULT: AppConfig = AppConfig()
    }
    fun isEmpty() : Boolean {
        // Uses ||, so a config with only one of the two withdrawal amount lists filled still
        // counts as empty.
        return withdraw_list_no_filled.isEmpty() || withdraw_list_have_filled.isEmpty()
    }
    data class WalletType(
        val state: Int = 0, //状态(0:启用|1:禁用)
        val walletType: String? = null //钱包类型
    ) {
        fun isAvailable() : Boolean {
            // Only state 0 counts as available, so any other value, not just 1, is treated as
            // disabled.
            return state == 0
        }
    }
}
