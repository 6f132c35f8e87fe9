/*
 * HomeViewModel turns home-screen actions into network queries. handleAction passes each action to
 * the parent handler first, then maps it to one or more query methods. Each query runs inside
 * launchHttp and hands the HomeApi result to a collector or helper that is given this view model,
 * which returns the outcome as an Update on homeUpdates. RefreshAll starts four queries on every
 * call and three more when the lastRefreshTime gate allows. The Action and Update sealed classes
 * are the inputs and outputs of this loop.
 */
package com.game.fortune.main.home

import android.os.SystemClock
import com.game.common.mvi.BaseViewModel
import com.game.fortune.games.GameViewModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableSharedFlow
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

class HomeViewModel : GameViewModel<HomeApi>() {
    /**
     * 上次refresh time By elapsedRealtime.
     */
    private var lastRefreshTime = 0L

    /** The home requests, and the flow their updates go out on */
    val homeApi: HomeApi
        get() = model
    /**
     * The flow is exposed with its mutable type, so any holder can also emit into it, not only
     * collect from it.
     */
    val homeUpdates: MutableSharedFlow<UpdateEvent>
        get() = updateChannel

    /**
     * The when has no else branch, so an action not listed here, such as another GameAction, is
     * handled only by the parent call above.
     */
    override fun handleAction(action: BaseViewModel.BaseAction) {
        super.handleAction(action)
        when (action) {
            is Action.RefreshAll -> {
                // These four requests have no throttle, so each RefreshAll sends them again, and
                // quick repeats send duplicate requests.
                queryPiggyDot()
                queryVipSignOrCash()
                queryAccountBalance()
                queryMessageUnReadCount()

                // Slower-changing data is loaded at the first refresh, then at most once every ten
                // minutes.
                if (lastRefreshTime == 0L || (SystemClock.elapsedRealtime() - lastRefreshTime) > TimeUnit.MINUTES.toMillis(10)) {
                    // The time is stored before the three queries start, so a second RefreshAll
                    // inside the window skips them even if the first requests are still running or
                    // have failed. The comparison is strict: with the stamp at 600000 ms, a
                    // refresh at 1200000 ms gives a gap of exactly 600000 ms and is skipped, while
                    // one at 1200001 ms runs.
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
            // Each value emitted by the wrapped API call goes to a new HallDataCollector that is
            // bound to this view model.
            launchFlow { homeApi.queryHallData() }.collect(HallDataCollector(this@HomeViewModel))
        }
    }

    fun queryMessageUnReadCount() {
        launchHttp {
            launchFlow { homeApi.queryMessageUnReadCount() }.collect(MessageUnReadCountCollector(this@HomeViewModel))
        }
    }

    fun queryPiggyDot() {
        launchHttp {
            launchFlow { homeApi.queryPiggyDot() }.collect(PiggyDotCollector(this@HomeViewModel))
        }
    }

    fun queryRechargeOptions() {
        launchHttp {
            // Unlike the flow-based queries above, this query passes the whole request to a helper
            // that is called from inside the launchHttp block.
            launchRechargeOptionsHttp()
        }
    }

    fun querySurprisePackages() {
        launchHttp {
            launchSurprisePackagesHttp()
        }
    }

    fun queryUserInfo() {
        launchHttp {
            launchUserInfoHttp()
        }
    }

    fun queryVipSignOrCash() {
        launchHttp {
            launchVipSignOrCashHttp()
        }
    }

    fun queryWheelConfig() {
        launchHttp {
            // The qualified this gives the helper the view model itself rather than any receiver
            // of the launchHttp block.
            queryWheelConfigHttp(this@HomeViewModel)
        }
    }

    fun queryAccountBalance() {
        launchHttp {
            queryAccountBalanceBody()
        }
    }

    fun queryAwardBroadcast() {
        launchHttp {
            queryAwardBroadcastBody()
        }
    }

    fun queryBasicTasks() {
        launchHttp {
            queryBasicTasksHttp(this@HomeViewModel)
        }
    }

    fun queryGameCategory() {
        launchHttp {
            // The screen gets an update either way: on failure the list is null and the error
            // carries the cause.
            queryGameCategoryHttp(this@HomeViewModel)
        }
    }

    fun queryGameConfig() {
        launchHttp {
            queryGameConfigHttp(this@HomeViewModel)
        }
    }

    /**
     * The queries' collectors send these updates; most skip a failed request, and a few send a
     * null payload for it.
     */
    sealed class Update : GameViewModel.UpdateEvent() {
        /**
         * The payload is non-null, as in UpdateUserInfo, so this update always carries a value.
         */
        data class UpdateRechargeOptions(val rechargeOption: CashbackInfo) : Update()
        data class UpdateRewardTasks(val basicTasks: List<RewardTask>?) : Update()
        data class UpdateGameConfig(val gameConfig: List<GameCategory>?) : Update()
        /**
         * This is the only update that carries the error next to its nullable list.
         */
        data class UpdateGameCategory(
            val gameCategory: List<GameCategory>?,
            val exception: Exception?
        ) : Update()

        data class UpdateHallData(val gameHallData: GameHallData?) : Update()
        data class UpdateAwardBroadcast(val awardBroadcasts: List<AwardBroadcastItem>?) : Update()
        data class UpdateUserInfo(val userInfo: UserInfo) : Update()
        data class UpdateVipSignOrCash(val userVipInfo: UserVipInfo?) : Update()
        data class UpdateWheelConfig(val wheelConfig: WheelConfig?) : Update()
        /**
         * Counts are plain Int and cannot be null, unlike most other payloads.
         */
        data class UpdateMessageUnReadCount(val count: Int) : Update()
        data class UpdatePiggyDot(val count: Int) : Update()
        data class UpdateAccountBalance(val accountBalance: AccountBalance?) : Update()
        data class UpdateSurprisePackages(val surprisePackages: List<SurpriseItem>?) : Update()
    }


    /**
     * These actions extend GameAction, so the parent's handleAction also receives them before the
     * when below.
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

    companion object {
        /** The view-state flow, where the home requests send their failures */
        fun getState(model: HomeViewModel): MutableSharedFlow<ViewState> = model.events
    }
}
