/*
 * Declares integer codes for each status screen: content, empty, error, loading, network error and
 * poor network. SOURCE retention keeps the annotation out of compiled classes.
 */
package com.game.common.statuslayout

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
annotation class StatusLayout {
    companion object {
        const val CONTENT = 0x1000 //显示内容视图
        const val EMPTY = 0x1001 //显示空数据界面
        const val ERROR = 0x1002 //显示错误界面
        const val LOADING = 0x1003 //显示加载进度界面
        const val NETWORK_ERROR = 0x1004 //显示网络错误界面
        const val NETWORK_POOR = 0x1005 //显示网络不佳界面
    }
}
