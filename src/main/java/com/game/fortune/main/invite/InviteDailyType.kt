/*
 * Source-only marker annotation whose companion holds the day counts 7 and 30.
 */
package com.game.fortune.main.invite

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class InviteDailyType {
    companion object {
        const val DAY_7 = 7
        const val DAY_30 = 30
    }
}
