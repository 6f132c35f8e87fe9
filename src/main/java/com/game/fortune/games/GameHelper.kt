/*
 * Keeps process-wide game state in memory and routes the player between screens. The state is
 * three collections: favorite game ids, game counts, and page caches keyed by an id string.
 * clearAll empties all three. launchHome sends a player without an access token to login;
 * otherwise it opens the main screen with a chosen bottom menu. openGame checks that a game has a
 * URL or inline HTML, then dispatches on its openType to an in-app intent, a web screen, an
 * external URL or another installed app, and pauses media after a successful launch.
 */
package com.game.fortune.games

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.game.common.AppExecutors
import com.game.common.MediaPlayerManager
import com.game.common.config.Config
import com.game.common.extension.isHttpUrl
import com.game.common.utils.Utility
import com.game.common.widget.CustomDialog
import com.game.common.widget.UpgradeDialog
import com.game.common.worker.core.UpdateLanguageWorker
import com.game.fortune.R
import com.game.fortune.login.LoginActivity
import com.game.fortune.main.MainActivity
import com.game.fortune.web.WebActivity
import com.game.fortune.web.WebLandscapeActivity
import kotlinx.coroutines.launch
import unnamed.AppSettings
import unnamed.ForceUpdateInfo
import unnamed.GameDetail
import unnamed.GameInfo
import unnamed.GameListCache
import unnamed.PageRecord

object GameHelper {

    /**
     * setFavoriteGameIds replaces these ids as a whole, while setGameFavorite changes one at a
     * time. Adding the same id twice leaves two entries, and a remove drops only the first.
     */
    private val favoriteGameIds = mutableListOf<String>()

    private val gameCounts = mutableMapOf<String, Int>()

    /**
     * A cache is created on the first putGamePageRecord for its id and stays until clearAll.
     */
    private val pageRecords = mutableMapOf<String, GameListCache>()

    fun finishActivity(activity: Activity, view: View) {
        activity.finish()
    }

    fun clearAll() {
        favoriteGameIds.clear()
        gameCounts.clear()
        // Each cache gets its own clear call before the map drops it.
        pageRecords.forEach { (_, value) -> value.clear() }
        pageRecords.clear()
    }

    fun launchHome(activity: Activity) {
        val config = Config.instance
        // Without an access token the player goes to login, this activity closes, and nothing
        // below runs.
        if (!config.hasAccessToken()) {
            activity.startActivity(Intent(activity, LoginActivity::class.java))
            activity.finish()
            return
        }
        val menuRes: Int
        // The mode follows the stored review state and the signed-in player's type
        config.updateRsState(config.getPlayerType())
        // For example, when isRsEnabled is true the main screen gets main_bottom_navigation_menu;
        // otherwise it gets main_bottom_navigation_menu2.
        if (Config.instance.isRsEnabled) {
            menuRes = R.menu.main_bottom_navigation_menu
        } else {
            menuRes = R.menu.main_bottom_navigation_menu2
        }
        activity.startActivity(Intent(activity, MainActivity::class.java).apply {
            putExtra("com.fortune.extra.menuRes", menuRes)
            // CLEAR_TASK together with NEW_TASK starts MainActivity as the root of a fresh task,
            // so Back cannot return to earlier screens.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        })
        // The language worker runs on a worker thread with the language currently in AppSettings.
        AppExecutors.executeOnWorkerThread(UpdateLanguageWorker(AppSettings.language))
        activity.finish()
    }

    fun showExitDialog(activity: Activity) {
        CustomDialog.createBuilder(activity)
            .setMessage(activity.getString(R.string.exit_game_tips))
            .setNegativeButton(activity.getString(R.string.action_no), null)
            .setPositiveButton(activity.getString(R.string.action_yes), { v -> finishActivity(activity, v) })
            .setCancelable(true)
            .create()
            .show()
    }

    fun getGamePageRecord(pageRecordId: String): GameListCache? {
        return pageRecords[pageRecordId]
    }

    fun checkAppVersion(activity: AppCompatActivity, version: ForceUpdateInfo) {
        // Once the flag is set, later calls return here.
        if (Config.instance.isUpgradeDialogShown) {
            return
        }
        // Show the upgrade dialog once the activity has reached the resumed state
        activity.lifecycleScope.launch {
            activity.withResumed {
                // The flag is set right before the dialog is shown.
                Config.instance.isUpgradeDialogShown = true
                UpgradeDialog.newBuilder(activity).setAppVersion(version).create().show()
            }
        }
    }

    fun isGameFavorite(gameId: String): Boolean {
        return favoriteGameIds.contains(gameId)
    }

    fun openGame(context: Context, data: GameDetail) {
        // The error dialog appears only when both the URL and the inline HTML are null or empty.
        if (data.gameUrl.isNullOrEmpty() && data.htmlValue.isNullOrEmpty()) {
            CustomDialog.createBuilder(context)
                .setMessage(context.getString(R.string.home_game_error_tips))
                .setPositiveButton(context.getString(R.string.action_yes), null)
                .create()
                .show()
            return
        }
        try {
            // Values other than 0 to 3 launch nothing but still reach the media pause.
            when (data.openType) {
                0 -> {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.gameUrl)).apply {
                        // Setting the package to this app makes the VIEW intent resolve only to
                        // this app's own activities.
                        `package` = context.packageName
                    }
                    context.startActivity(intent)
                }

                1 -> {
                    // An HTTP URL or inline HTML opens a web screen: screenType 1 goes to
                    // WebActivity and any other value to WebLandscapeActivity.
                    if (data.gameUrl.isHttpUrl() || !data.htmlValue.isNullOrEmpty()) {
                        if (data.screenType == 1) {
                            WebActivity.Companion.startGame(context, data)
                        } else {
                            WebLandscapeActivity.Companion.start(context, data)
                        }
                    } else {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(data.gameUrl)).apply {
                            `package` = context.packageName
                        }
                        context.startActivity(intent)
                    }
                }

                2 -> {
                    Utility.openUrl(data.gameUrl)
                }

                3 -> {
                    // In this case gameUrl holds a package name, and null becomes an empty string.
                    val packageName = data.gameUrl ?: ""
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                    if (launchIntent != null && launchIntent.resolveActivity(context.packageManager) != null) {
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(launchIntent)
                    } else {
                        // The early return skips the media pause, because no game was launched.
                        Utility.openPlayStorePage(packageName)
                        return
                    }
                }
            }
            MediaPlayerManager.pause()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setFavoriteGameIds(list: List<String>?) {
        favoriteGameIds.clear()
        // A null or empty list leaves the favorites empty.
        if (list.isNullOrEmpty()) {
            return
        }
        favoriteGameIds.addAll(list)
    }

    fun putGamePageRecord(pageRecordId: String, pageRecord: PageRecord<GameInfo>): PageRecord<GameInfo> {
        var cache = pageRecords[pageRecordId]
        if (cache == null) {
            cache = GameListCache()
            pageRecords[pageRecordId] = cache
        }
        cache.updatePageRecords(pageRecord)
        // The incoming record is returned unchanged, so callers can pass it straight on.
        return pageRecord
    }

    fun setGameFavorite(gameId: String, favorite: Boolean) {
        if (favorite) {
            favoriteGameIds.add(gameId)
        } else {
            favoriteGameIds.remove(gameId)
        }
    }

}
