/*
 * Defines the integer codes for transaction categories and maps them to localized labels. The
 * constants sit in the companion of a source-only annotation, so callers pass and compare plain
 * Int values. getTypeLabels resolves a display string for most of these codes from Android string
 * resources each time it is called.
 */
package com.game.fortune.transaction

import android.content.Context
import com.game.fortune.R
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

/**
 * With SOURCE retention the annotation is dropped at compile time. Nothing here limits which Int
 * is used, so any integer compiles where a TransactionType is expected.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class TransactionType {
    /**
     * The codes are sparse, with gaps between them: 0 for all records, then 10 to 12, 15, 20, 31,
     * 37, 38, 40, 50, 51, 53 to 58 and 60 to 66. Code that checks ranges must match these exact
     * values.
     */
    companion object {
        /**
         * 所有流水
         */
        const val ALL = 0

        /**
         * 提现
         */
        const val WITHDRAWAL = 10

        /**
         * 游戏消耗
         */
        const val GAMING = 11

        /**
         * 服务费
         */
        const val SERVICE_FEE = 12

        /**
         * 其它支出
         */
        const val OTHER_OUT = 15

        /**
         * 充值
         */
        const val ADD_CASH = 20

        /**
         * 游戏赢取金币
         */
        const val WINNINGS = 31

        /**
         * 提现失败
         */
        const val WITHDRAWAL_FAILED = 37

        /**
         * 服务费退款
         */
        const val SERVICE_FEE_REFUND = 38

        /**
         * 其它收入
         */
        const val OTHER_IN = 40

        /**
         * 签到
         */
        const val SIGN_IN = 50

        /**
         * 日常奖励
         */
        const val DAILY_BONUS = 51

        /**
         * 新人奖励
         */
        const val WELCOME_BONUS = 53

        /**
         * 领金币
         */
        const val INSTANT_CASH = 54

        /**
         * 救济金
         */
        const val CASH_BACK = 55

        /**
         * 存钱罐
         */
        const val GULLAK_BONUS = 56

        /**
         * 推荐码邀请
         */
        const val INVITE_BONUS = 57

        /**
         * 推荐码充值
         */
        const val DEPOSIT_BONUS = 58

        /**
         * 好友邀请奖励
         */
        const val FRIENDS_INVITE_BONUS = 60

        /**
         * 好友首充奖励
         */
        const val FRIENDS_DEPOSIT_BONUS = 61

        /**
         * 月卡
         */
        const val MONTHLY_CARD = 62

        /**
         * 周榜奖励
         */
        const val WEEKLY_RANKING_BONUS = 63

        /**
         * VIP 签到
         */
        const val VIP_SIGN_IN = 64

        /**
         * VIP救济金
         */
        const val VIP_CASH_BACK = 65

        /**
         * 幸运转盘奖励
         */
        const val WHEEL_DRAW_BONUS = 66

        /**
         * A fresh map is built on every call, and each label is read through the given context at
         * that moment, so it follows that context's current resources. mapOf keeps insertion
         * order, so iteration follows the listed order, not numeric order. For example,
         * WITHDRAWAL_FAILED (37) comes right after WITHDRAWAL (10), and OTHER_IN (40) appears near
         * the end. ALL (0) and MONTHLY_CARD (62) have no entry, so looking them up returns null.
         */
        fun getTypeLabels(context: Context): Map<Int, String>
            = mapOf(
                Pair(WITHDRAWAL, context.getString(R.string.transactions_type_withdraw)),
                Pair(WITHDRAWAL_FAILED, context.getString(R.string.transactions_type_withdraw_failed)),
                Pair(SERVICE_FEE, context.getString(R.string.transactions_type_service_fee)),
                Pair(SERVICE_FEE_REFUND, context.getString(R.string.transactions_type_service_fee_refund)),
                Pair(GAMING, context.getString(R.string.transactions_type_gaming)),
                Pair(WINNINGS, context.getString(R.string.transactions_type_winnings)),
                Pair(ADD_CASH, context.getString(R.string.transactions_type_add_cash)),
                Pair(SIGN_IN, context.getString(R.string.transactions_type_sign_in)),
                Pair(DAILY_BONUS, context.getString(R.string.transactions_type_daily_bonus)),
                Pair(WELCOME_BONUS, context.getString(R.string.transactions_type_welcome_bonus)),
                Pair(INSTANT_CASH, context.getString(R.string.transactions_type_instant_cash)),
                Pair(CASH_BACK, context.getString(R.string.transactions_type_cash_back)),
                Pair(GULLAK_BONUS, context.getString(R.string.transactions_type_gullak_bonus)),
                Pair(INVITE_BONUS, context.getString(R.string.transactions_type_invite_bonus)),
                Pair(DEPOSIT_BONUS, context.getString(R.string.transactions_type_deposit_bonus)),
                Pair(FRIENDS_INVITE_BONUS, context.getString(R.string.transactions_type_friends_invite_bonus)),
                Pair(FRIENDS_DEPOSIT_BONUS, context.getString(R.string.transactions_type_friends_deposit_bonus)),
                Pair(WEEKLY_RANKING_BONUS, context.getString(R.string.transactions_type_weekly_ranking_bonus)),
                Pair(VIP_SIGN_IN, context.getString(R.string.transactions_type_vip_sign_in)),
                Pair(VIP_CASH_BACK, context.getString(R.string.transactions_type_vip_cash_back)),
                Pair(WHEEL_DRAW_BONUS, context.getString(R.string.transactions_type_wheel_draw_bonus)),
                Pair(OTHER_IN, context.getString(R.string.transactions_type_other_in)),
                Pair(OTHER_OUT, context.getString(R.string.transactions_type_other_out)),
            )
    }
}
