/*
 * Loads mailbox messages and marks them read for a screen, using the model given by BaseViewModel.
 * An incoming action goes through handleAction, which starts a coroutine in viewModelScope that
 * runs the model call on the IO dispatcher. A success is published on mailboxState. A failure,
 * whether the call reports one or throws, goes out as view events on the shared events flow.
 */
package com.game.fortune.mailbox

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.common.statuslayout.StatusLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.MailboxModel
import unnamed.MessageInfo
import unnamed.Resource

class MailboxViewModel(

) : BaseViewModel<MailboxModel>() {

    /**
     * Built with no replay, so a subscriber that starts collecting later does not receive states
     * sent before it subscribed.
     */
    private val _mailboxState = MutableSharedFlow<MailboxState>()
    val mailboxState: SharedFlow<MailboxState> = _mailboxState.asSharedFlow()

    sealed class MailboxAction : BaseViewModel.BaseAction() {
        object QueryMessageList : MailboxAction()
        data class UpdateMessageReadState(val id: String?) : MailboxAction()
    }

    sealed class MailboxState {
        data class UpdateMessageList(val messageInfos: List<MessageInfo>?) : MailboxState()
        data class UpdateMessageState(val id: String?) : MailboxState()
    }


    /**
     * The base class handles the action first. Actions that are not MailboxAction types fall
     * through to Unit here.
     */
    override fun handleAction(action: BaseViewModel.BaseAction) {
        super.handleAction(action)
        when (action) {
            is MailboxAction.QueryMessageList -> {
                queryMessageList()
            }
            is MailboxAction.UpdateMessageReadState -> {
                updateMessageReadState(action.id)
            }
            else -> Unit
        }
    }

    fun queryMessageList() {
        viewModelScope.launch {
            // catch sits after flowOn, so an exception thrown inside the IO part becomes an error
            // Resource and reaches the same failure branch as a reported error.
            flow { emit(model.fetchMessageList()) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error<List<MessageInfo>>(it)) }
                .collect { result ->
                    if (result.isSuccess) {
                        // The list can be null, and it is passed on unchanged.
                        sendEvent(_mailboxState, MailboxState.UpdateMessageList(result.data))
                    } else {
                        // failed request: set the layout status, then show the error message
                        sendEvent(events, BaseViewModel.ViewState.LayoutStatus(StatusLayout.ERROR))
                        // The layout is switched to the error status before the message tip is
                        // sent.
                        sendEvent(events, BaseViewModel.ViewState.MessageTips(result.errorMessage, true))
                    }
                }
        }
    }


    fun updateMessageReadState(id: String?) {
        viewModelScope.launch {
            // The id may be null. It is passed to the model as it is.
            flow { emit(model.updateReadState(id)) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error<Any>(it)) }
                .collect { result ->
                    if (result.isSuccess) {
                        // The same id is sent back so the view can mark that one message as read.
                        sendEvent(_mailboxState, MailboxState.UpdateMessageState(id))
                    } else {
                        sendEvent(events, BaseViewModel.ViewState.MessageTips(result.errorMessage, true))
                    }
                }
        }
    }
}
