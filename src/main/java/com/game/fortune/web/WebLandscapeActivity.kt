/*
 * Starts the landscape game page, packing a GameDetail into extras with game mode on and the title
 * and toolbar hidden. The webUrl, webHtml and webGame keys are the same ones
 * WebFragment.onRestoreState reads.
 */
package com.game.fortune.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import unnamed.GameDetail

class WebLandscapeActivity : WebActivity() {

    companion object {

        /**
         * 启动游戏页
         */
        fun start(context: Context, detail: GameDetail?) {
            val intent = Intent(context, WebLandscapeActivity::class.java).apply {
                // With a null detail, every string extra is null.
                putExtra("com.fortune.extra.game_id", detail?.gameId)
                putExtra("com.fortune.extra.game_name", detail?.gameName)
                putExtra("com.fortune.extra.webUrl", detail?.gameUrl)
                putExtra("com.fortune.extra.webHtml", detail?.htmlValue)
                putExtra("com.fortune.extra.webGame", true)
                putExtra("com.fortune.extra.showTitle", false)
                putExtra("com.fortune.extra.showToolbar", false)
                // A context that is not an Activity has no task of its own, so the new activity
                // needs FLAG_ACTIVITY_NEW_TASK to start.
                if (context !is Activity) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            context.startActivity(intent, null)
        }
    }
}
