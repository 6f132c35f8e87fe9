/*
 * Source-only annotation whose int constants name the two bonus kinds passed to requestBonus.
 */
package com.game.fortune.main.vip

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class VipBonusType {
    companion object {
        const val SIGN_IN = 0
        const val CASH_BACK = 1
    }

}
