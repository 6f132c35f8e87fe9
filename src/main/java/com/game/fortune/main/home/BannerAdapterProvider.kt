/*
 * Builds a new HomeBannerAdapter with no banner items on each call.
 */
package com.game.fortune.main.home

internal object BannerAdapterProvider : () -> HomeBannerAdapter {
    override fun invoke(): HomeBannerAdapter {
        return HomeBannerAdapter(emptyList())
    }
}
