/*
 * Source-only annotation marking Int values as a time filter, where 0 means all time, 1 today and
 * 2 yesterday.
 */
package com.game.fortune.records

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class CashTime {
    companion object {
        /**
         * 全部时间
         */
        const val ALL = 0

        /**
         * 今日
         */
        const val TODAY = 1

        /**
         * 昨天
         */
        const val YESTERDAY = 2
    }
}
