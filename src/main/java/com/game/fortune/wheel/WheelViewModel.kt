/*
 * Turns wheel screen actions into background API calls and publishes their results as WheelUpdate
 * events on updateFlow, with error text and error layout states sent to the base events channel
 * instead. handleAction sends each WheelAction to a query method. That method launches a flow in
 * viewModelScope that runs one model call on Dispatchers.IO and turns any thrown exception into
 * Resource.error. It then passes the result to a collector class for that call. Each collector
 * decides whether a failure sends a null update, a message tip, or an ERROR status layout.
 */
package com.game.fortune.wheel

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import unnamed.PageRecord
import unnamed.Resource
import unnamed.ShareItem
import unnamed.WheelApi
import unnamed.WheelConfig
import unnamed.WheelRecord

class WheelViewModel : BaseViewModel<WheelApi>() {

    /**
     * A default MutableSharedFlow has no replay, so any update sent while nothing is collecting
     * updateFlow is lost; the view must collect before it sends actions.
     */
    private val updateEvents = MutableSharedFlow<WheelUpdate>()
    val updateFlow = updateEvents.asSharedFlow()

    sealed class WheelUpdate {
        data class UpdateWheelConfig(val config: WheelConfig?) : WheelUpdate()
        data class UpdateWheelReceiveRecords(val records: List<WheelRecord>?) : WheelUpdate()
        data class UpdateWheelLotteryRecords(val pageRecord: PageRecord<WheelRecord>?) : WheelUpdate()
        data class UpdateActionSpin(val config: WheelConfig?) : WheelUpdate()
        data class UpdateClaimBonus(val config: WheelConfig?) : WheelUpdate()
        data class UpdateInviteShare(val shareInfos: List<ShareItem>) : WheelUpdate()
    }

    sealed class WheelAction : BaseViewModel.BaseAction() {
        object QueryWheelConfig : WheelAction()
        object WheelActionSpin : WheelAction()
        object WheelActionClaimBonus : WheelAction()
        object QueryInviteShare : WheelAction()
        object QueryWheelReceiveRecords : WheelAction()
        data class QueryWheelLotteryRecords(val pageIndex: Int) : WheelAction()
    }

    /**
     * The base class handles the action first; actions that are not WheelAction reach the empty
     * else branch and do nothing here.
     */
    override fun handleAction(action: BaseAction) {
        super.handleAction(action)
        when (action) {
            is WheelAction.QueryWheelConfig -> queryWheelConfig()
            is WheelAction.WheelActionSpin -> wheelActionSpin()
            is WheelAction.WheelActionClaimBonus -> wheelActionClaimBonus()
            is WheelAction.QueryInviteShare -> queryInviteShare()
            is WheelAction.QueryWheelReceiveRecords -> queryWheelReceiveRecords()
            is WheelAction.QueryWheelLotteryRecords -> queryWheelLotteryRecords(action.pageIndex)
            else -> {}
        }
    }

    /**
     * On failure it sends both a null config update and a message tip, so the view gets a reply
     * whether or not the call worked.
     */
    class WheelConfigCollector(private val model: WheelViewModel)
        : FlowCollector<Resource<WheelConfig>> {
        override suspend fun emit(value: Resource<WheelConfig>) {
            if (value.isSuccess) {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateWheelConfig(value.data()))
            } else {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateWheelConfig(null))
                model.sendEvent(model.events, BaseViewModel.ViewState.MessageTips(value.message(), true))
            }
        }
    }

    /**
     * Unlike the config collector, a failure sends no update, only the ERROR layout status.
     */
    class ReceiveRecordsCollector(private val model: WheelViewModel)
        : FlowCollector<Resource<List<WheelRecord>>> {
        override suspend fun emit(value: Resource<List<WheelRecord>>) {
            if (value.isSuccess) {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateWheelReceiveRecords(value.data()))
            } else {
                model.sendEvent(model.events, BaseViewModel.ViewState.LayoutStatus(StatusLayout.ERROR))
            }
        }
    }

    class LotteryRecordsCollector(private val model: WheelViewModel)
        : FlowCollector<Resource<PageRecord<WheelRecord>>> {
        override suspend fun emit(value: Resource<PageRecord<WheelRecord>>) {
            if (value.isSuccess) {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateWheelLotteryRecords(value.data()))
            } else {
                model.sendEvent(model.events, BaseViewModel.ViewState.LayoutStatus(StatusLayout.ERROR))
            }
        }
    }

    /**
     * A failed spin still sends UpdateActionSpin(null) before the message tip, so a view waiting
     * on a spin always gets a reply.
     */
    class WheelSpinCollector(private val model: WheelViewModel)
        : FlowCollector<Resource<WheelConfig>> {
        override suspend fun emit(value: Resource<WheelConfig>) {
            if (value.isSuccess) {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateActionSpin(value.data()))
            } else {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateActionSpin(null))
                model.sendEvent(model.events, BaseViewModel.ViewState.MessageTips(value.message(), true))
            }
        }
    }

    /**
     * A failed claim sends only the message tip and no UpdateClaimBonus.
     */
    class ClaimBonusCollector(private val model: WheelViewModel)
        : FlowCollector<Resource<WheelConfig>> {
        override suspend fun emit(value: Resource<WheelConfig>) {
            if (value.isSuccess) {
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateClaimBonus(value.data()))
            } else {
                model.sendEvent(model.events, BaseViewModel.ViewState.MessageTips(value.message(), true))
            }
        }
    }

    class InviteShareCollector(private val model: WheelViewModel)
        : FlowCollector<Pair<Resource<ShareItem>, Resource<ShareItem>>> {
        override suspend fun emit(value: Pair<Resource<ShareItem>, Resource<ShareItem>>) {
            // If both channels fail, nothing is sent at all, not even a message.
            if (value.first.isSuccess || value.second.isSuccess) {
                val shareInfos = mutableListOf<ShareItem>()
                // The link and the text are each taken from the first channel that has one, so one
                // good result is enough to fill both fallbacks.
                val url = value.first.data()?.urlLink ?: value.second.data()?.urlLink
                val text = value.first.data()?.shareText ?: value.second.data()?.shareText
                // Missing channels fall back to entries built from the shared link and text
                if (url.isNullOrEmpty().not()) {
                    // For example, if facebook fails and whatsapp succeeds with a link, the list
                    // holds a built facebook entry using whatsapp's link and text, then the
                    // whatsapp item, then the copy entry.
                    shareInfos.add(value.first.data() ?: ShareItem("facebook", text, url))
                    shareInfos.add(value.second.data() ?: ShareItem("whatsapp", text, url))
                    shareInfos.add(ShareItem("copy", text, url))
                }
                // When no link is found, this sends an empty list rather than nothing.
                model.sendEvent(model.updateEvents, WheelUpdate.UpdateInviteShare(shareInfos))
            }
        }
    }

    fun queryInviteShare() {
        viewModelScope.launch {
            // combine emits once both inner flows have emitted. Each emits exactly one value,
            // either a result or a caught error, so exactly one Pair reaches the collector. The
            // two calls are collected concurrently.
            combine(
                flow { emit(model.shareInfo("facebook")) }
                    .flowOn(Dispatchers.IO)
                    .catch { emit(Resource.error(it)) },
                flow { emit(model.shareInfo("whatsapp")) }
                    .flowOn(Dispatchers.IO)
                    .catch { emit(Resource.error(it)) }
            ) { facebook, whatsapp ->
                Pair(facebook, whatsapp)
            }.collect(InviteShareCollector(this@WheelViewModel))
        }
    }

    fun queryWheelConfig() {
        viewModelScope.launch {
            // catch sits after flowOn, so it catches exceptions from the IO call and turns them
            // into an error Resource. The collector then handles every failure in its else branch,
            // and the coroutine does not fail.
            flow { emit(model.wheelConfig()) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .collect(WheelConfigCollector(this@WheelViewModel))
        }
    }

    fun queryWheelLotteryRecords(pageIndex: Int) {
        viewModelScope.launch {
            // The page size is fixed at 20, and pageIndex is passed through unchecked.
            flow { emit(model.lotteryRecords(pageIndex, 20)) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .collect(LotteryRecordsCollector(this@WheelViewModel))
        }
    }

    fun queryWheelReceiveRecords() {
        viewModelScope.launch {
            flow { emit(model.receiveRecords()) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .collect(ReceiveRecordsCollector(this@WheelViewModel))
        }
    }

    fun wheelActionSpin() {
        viewModelScope.launch {
            // Only spin and claim bonus go through showLoading; the queries run without it.
            flow { emit(model.spin()) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .showLoading()
                .collect(WheelSpinCollector(this@WheelViewModel))
        }
    }

    fun wheelActionClaimBonus() {
        viewModelScope.launch {
            flow { emit(model.claimBonus()) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .showLoading()
                .collect(ClaimBonusCollector(this@WheelViewModel))
        }
    }
}
