/*
 * Source-retained tag for Int values holding one of these first-recharge rule codes.
 */
package com.game.fortune.recharge

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class FirstRechargeRule {
    companion object {
        const val CASH_BACK = 1
        const val INSTANT_CASH = 2
    }
}
