/*
 * Source-retained tag for Int codes choosing whether recharge opens in a WebView or a browser.
 */
package com.game.fortune.recharge

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class RechargeActionType {
    companion object {
        const val WEBVIEW = 0
        const val BROWSER = 1
    }
}
