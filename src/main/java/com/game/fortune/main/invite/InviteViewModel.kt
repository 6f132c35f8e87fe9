/*
 * Turns invite-screen actions into repository queries and publishes each result as an Update on a
 * shared flow. handleAction sends each Action subtype to its query method. Every query runs its
 * repository call on the IO dispatcher inside viewModelScope, turns a thrown exception into an
 * error Resource, and then emits the matching Update. Most failures also push a message tip on the
 * inherited events flow. The share query is the only one that merges two requests into a single
 * result.
 */
package com.game.fortune.main.invite

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.InviteInfo
import unnamed.InviteRepository
import unnamed.InviteUser
import unnamed.PageRecord
import unnamed.Resource
import unnamed.RewardItem
import unnamed.ShareItem
import unnamed.RankItem

class InviteViewModel: BaseViewModel<InviteRepository>() {

    /**
     * Each variant carries back the request parameter, so the view can match a result to the query
     * that produced it. A null list or page means that query failed.
     */
    sealed class Update {
        data class UpdateInviteInfo(val inviteInfo: InviteInfo): Update()
        data class UpdateInviteShare(val shareInfos: List<ShareItem>): Update()
        data class UpdateInviteDaily(val dayValue: Int, val inviteDailyList: List<RewardItem>?): Update()
        data class UpdateInviteFriends(val queryType: Int, val pageRecord: PageRecord<InviteUser>?): Update()
        data class UpdateInviteWeekly(val timeType: Int, val inviteWeeklyList: List<RankItem>?): Update()
    }

    sealed class Action: BaseViewModel.BaseAction() {
        object QueryInviteInfo: Action()
        object QueryInviteShare: Action()
        data class QueryInviteDaily(val dayValue: Int): Action()
        data class QueryInviteFriends(val queryType: Int, val pageIndex: Int): Action()
        data class QueryInviteWeekly(val timeType: Int): Action()
    }

    /**
     * Only the read-only updateState view is exposed, so only this class can emit.
     */
    private val updates = MutableSharedFlow<Update>()
    val updateState: SharedFlow<Update> = updates.asSharedFlow()

    override fun handleAction(action: BaseViewModel.BaseAction) {
        // The base handling runs before the dispatch below, for every action, including ones this
        // class ignores.
        super.handleAction(action)
        when(action) {
            is Action.QueryInviteInfo -> {
                queryInviteInfo()
            }
            is Action.QueryInviteShare -> {
                queryInviteShare()
            }
            is Action.QueryInviteWeekly -> {
                queryInviteWeekly(action.timeType)
            }
            is Action.QueryInviteDaily -> {
                queryInviteDaily(action.dayValue)
            }
            is Action.QueryInviteFriends -> {
                queryInviteFriends(action.queryType, action.pageIndex)
            }
            else -> {

            }
        }
    }

    fun queryInviteFriends(queryType: Int, pageIndex: Int) {
        viewModelScope.launch {
            flow {
                // The page size is fixed at 20. pageIndex is passed through unchanged.
                emit(model.getInviteFriends(queryType, pageIndex, 20))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }.collect {
                if (it.isSuccess) {
                    updates.sendEvent(Update.UpdateInviteFriends(queryType, it.data))
                }else {
                    // Even on failure, the view gets an Update for this queryType, carrying a null
                    // page.
                    updates.sendEvent(Update.UpdateInviteFriends(queryType, null))
                    events.sendEvent(BaseViewModel.ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    fun queryInviteDaily(dayValue: Int) {
        viewModelScope.launch {
            flow {
                emit(model.getInviteDaily(dayValue))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }.collect {
                if (it.isSuccess) {
                    updates.sendEvent(Update.UpdateInviteDaily(dayValue, it.data))
                }else {
                    updates.sendEvent(Update.UpdateInviteDaily(dayValue, null))
                    events.sendEvent(BaseViewModel.ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    fun queryInviteWeekly(timeType: Int) {
        viewModelScope.launch {
            flow {
                emit(model.getInviteWeekly(timeType))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }.collect {
                if (it.isSuccess) {
                    // The weekly response wraps its list in a nested data field, which is
                    // unwrapped here.
                    updates.sendEvent(Update.UpdateInviteWeekly(timeType, it.data?.data))
                }else {
                    updates.sendEvent(Update.UpdateInviteWeekly(timeType, null))
                    events.sendEvent(BaseViewModel.ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    fun queryInviteInfo() {
        viewModelScope.launch {
            flow {
                emit(model.getInviteInfo())
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }.collect {
                // Success alone is not enough here; data must also be non-null. Unlike the other
                // queries, a failure sends no Update, only the message tip.
                if (it.isSuccess && it.data != null) {
                    updates.sendEvent(Update.UpdateInviteInfo(it.data!!))
                }else {
                    events.sendEvent(BaseViewModel.ViewState.MessageTips(it.message, true))
                }
            }
        }
    }

    fun queryInviteShare() {
        viewModelScope.launch {
            // The two share requests are built as separate one-value flows, each with its own
            // error handling.
            val facebookFlow = flow {
                emit(model.getShareInfo("facebook"))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }
            val whatsAppFlow = flow {
                emit(model.getShareInfo("whatsapp"))
            }.flowOn(Dispatchers.IO).catch {
                emit(Resource.error(it))
            }

            // combine waits until both flows have emitted, then pairs their latest values. Since
            // each emits exactly once, collect runs once.
            facebookFlow.combine(whatsAppFlow) {
                facebookResource, whatsAppResource -> facebookResource to whatsAppResource
            }.collect {
                // If both requests fail, nothing is emitted and no tip is shown.
                if (it.first.isSuccess || it.second.isSuccess) {
                    val shareInfos = mutableListOf<ShareItem>()
                    // The link and text come from the facebook result first and fall back to the
                    // whatsapp result.
                    val urlLink = it.first.data?.urlLink ?: it.second.data?.urlLink
                    val shareText = it.first.data?.shareText ?: it.second.data?.shareText
                    // Example: facebook fails and whatsapp returns link L. Four items are sent: a
                    // built facebook item using whatsapp's text and L, whatsapp's own item, then
                    // "other" and "copy". With no link at all, an empty list is still sent.
                    if (!urlLink.isNullOrEmpty()) {
                        shareInfos.add(it.first.data ?: ShareItem("facebook", shareText, urlLink))
                        shareInfos.add(it.second.data ?: ShareItem("whatsapp", shareText, urlLink))
                        shareInfos.add(ShareItem("other", shareText, urlLink))
                        shareInfos.add(ShareItem("copy", shareText, urlLink))
                    }
                    updates.sendEvent(Update.UpdateInviteShare(shareInfos))
                }
            }
        }
    }
}
