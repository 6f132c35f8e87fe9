/*
 * Source-retained int codes for which week a rank query covers.
 */
package com.game.fortune.main.invite

@Retention(AnnotationRetention.SOURCE)
annotation class InviteWeeklyType {
    companion object {
        const val THIS = 0
        const val LAST = 1
    }
}
