/*
 * Defines list view-type codes. The empty, loading, header and footer rows use large negative
 * values. Data rows use 1 to 3, and only these three values count as data types in isDataType.
 */
package com.game.fortune.utils

@Retention(AnnotationRetention.SOURCE)
annotation class ItemViewType {
    companion object {
        const val EMPTY = -1000001
        const val LOADING = -1000002
        const val HEADER = -1000003
        const val FOOTER = -1000004

        const val DATA = 1
        const val DATA1 = 2
        const val DATA2 = 3

        fun isDataType(type: Int): Boolean {
            return type == DATA || type == DATA1 || type == DATA2
        }
    }
}
