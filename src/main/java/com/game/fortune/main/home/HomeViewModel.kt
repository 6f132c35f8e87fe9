package com.game.fortune.main.home

import android.os.SystemClock
import com.game.common.mvi.BaseViewModel
import com.game.fortune.games.GameViewModel
import java.util.concurrent.TimeUnit
import unnamed.AccountBalance
import unnamed.AwardBroadcastItem
import unnamed.GameCategory
import unnamed.GameHallData
import unnamed.HomeApi
import unnamed.CashbackInfo
import unnamed.RewardTask
import unnamed.SurpriseItem
import unnamed.UserInfo
import unnamed.UserVipInfo
import unnamed.WheelConfig

/**
 * Holds the elapsedRealtime of the last throttled refresh. Starting at 0 lets the first RefreshAll
 * run the slow queries whenever the device has been up for more than ten minutes.
 */
internal class HomeViewModel : GameViewModel<HomeApi>() {
    /**
     * 上次refresh time By elapsedRealtime.
     */
    private var lastRefreshTime = 0L

    override fun handleAction(action: BaseViewModel.BaseAction) {
        // The base class handles its own actions first. Actions not listed below are ignored here.
        super.handleAction(action)
        when (action) {
            is Action.RefreshAll -> {
                // These four queries run on every RefreshAll with no throttling.
                queryPiggyDot()
                queryVipSignOrCash()
                queryAccountBalance()
                queryMessageUnReadCount()

                // Slower-changing data is refreshed at most once every ten minutes.
                if ((SystemClock.elapsedRealtime() - lastRefreshTime) > TimeUnit.MINUTES.toMillis(10)) {
                    // The time is stored before the requests are launched, so even if they fail,
                    // the next ten minutes of RefreshAll calls skip them.
                    lastRefreshTime = SystemClock.elapsedRealtime()
                    queryBasicTasks()
                    queryWheelConfig()
                    querySurprisePackages()
                }
            }
            is Action.RequestRechargeOptions -> queryRechargeOptions()
            is Action.RequestGameConfig -> queryGameConfig()
            is Action.RequestHallData -> queryHallData()
            is Action.RequestGameCategory -> queryGameCategory()
            is Action.RequestAwardBroadcast -> queryAwardBroadcast()
            is Action.RequestUserInfo -> queryUserInfo()
            is Action.RequestVipSignOrCash -> queryVipSignOrCash()
            is Action.RefreshAccountBalance -> queryAccountBalance()
        }
    }

    fun queryHallData() {
        launchHttp {
            sendUpdate(Update.UpdateHallData(api.queryHallData()))
        }
    }

    fun queryMessageUnReadCount() {
        launchHttp {
            sendUpdate(Update.UpdateMessageUnReadCount(api.queryMessageUnReadCount()))
        }
    }

    fun queryPiggyDot() {
        launchHttp {
            sendUpdate(Update.UpdatePiggyDot(api.queryPiggyDot()))
        }
    }

    fun queryRechargeOptions() {
        launchHttp {
            sendUpdate(Update.UpdateRechargeOptions(api.queryRechargeOptions()))
        }
    }

    fun querySurprisePackages() {
        launchHttp {
            sendUpdate(Update.UpdateSurprisePackages(api.querySurprisePackages()))
        }
    }

    fun queryUserInfo() {
        launchHttp {
            sendUpdate(Update.UpdateUserInfo(api.queryUserInfo()))
        }
    }

    fun queryVipSignOrCash() {
        launchHttp {
            sendUpdate(Update.UpdateVipSignOrCash(api.queryVipSignOrCash()))
        }
    }

    fun queryWheelConfig() {
        launchHttp {
            sendUpdate(Update.UpdateWheelConfig(api.queryWheelConfig()))
        }
    }

    fun queryAccountBalance() {
        launchHttp {
            sendUpdate(Update.UpdateAccountBalance(api.queryAccountBalance()))
        }
    }

    fun queryAwardBroadcast() {
        launchHttp {
            sendUpdate(Update.UpdateAwardBroadcast(api.queryAwardBroadcast()))
        }
    }

    fun queryBasicTasks() {
        launchHttp {
            sendUpdate(Update.UpdateRewardTasks(api.queryBasicTasks()))
        }
    }

    fun queryGameCategory() {
        launchHttp {
            // Failures are caught here so the screen gets an update either way. On failure the
            // list is null and the exception carries the cause.
            try {
                sendUpdate(Update.UpdateGameCategory(api.queryGameCategory(), null))
            } catch (e: Exception) {
                sendUpdate(Update.UpdateGameCategory(null, e))
            }
        }
    }

    fun queryGameConfig() {
        launchHttp {
            sendUpdate(Update.UpdateGameConfig(api.queryGameConfig()))
        }
    }

    /**
     * Each query sends exactly one of these updates. Most payloads are nullable and pass through
     * whatever the api returned.
     */
    sealed class Update : GameViewModel.UpdateEvent() {
        data class UpdateRechargeOptions(val rechargeOption: CashbackInfo) : Update()
        data class UpdateRewardTasks(val basicTasks: List<RewardTask>?) : Update()
        /**
         * Carries the same GameCategory list type as UpdateGameCategory, but has no error field.
         */
        data class UpdateGameConfig(val gameConfig: List<GameCategory>?) : Update()
        data class UpdateGameCategory(
            val gameCategory: List<GameCategory>?,
            val exception: Exception?
        ) : Update()

        data class UpdateHallData(val gameHallData: GameHallData?) : Update()
        data class UpdateAwardBroadcast(val awardBroadcasts: List<AwardBroadcastItem>?) : Update()
        data class UpdateUserInfo(val userInfo: UserInfo) : Update()
        data class UpdateVipSignOrCash(val userVipInfo: UserVipInfo?) : Update()
        data class UpdateWheelConfig(val wheelConfig: WheelConfig?) : Update()
        data class UpdateMessageUnReadCount(val count: Int) : Update()
        data class UpdatePiggyDot(val count: Int) : Update()
        data class UpdateAccountBalance(val accountBalance: AccountBalance?) : Update()
        data class UpdateSurprisePackages(val surprisePackages: List<SurpriseItem>?) : Update()
    }


    /**
     * Each Request or Refresh action maps to one query in handleAction, except RefreshAll, which
     * fans out to several.
     */
    sealed class Action : GameViewModel.GameAction() {
        object RequestRechargeOptions : Action()

        object RequestGameConfig : Action()

        object RequestHallData : Action()

        object RequestAwardBroadcast : Action()

        object RequestGameCategory : Action()

        object RequestVipSignOrCash : Action()

        object RequestUserInfo : Action()

        object RefreshAccountBalance : Action()

        /**
         * Refreshes the home data; some requests run at most once every ten minutes.
         */
        object RefreshAll : Action()
    }
}
