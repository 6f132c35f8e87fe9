/*
 * Source-only annotation marking Int values as a record type; the records screen shows only
 * RECHARGE and WITHDRAWAL tabs.
 */
package com.game.fortune.records

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class CashType {
    companion object {
        /**
         * 全部
         */
        const val ALL = 0

        /**
         * 充值
         */
        const val RECHARGE = 1

        /**
         * 提现
         */
        const val WITHDRAWAL = 2
    }
}
