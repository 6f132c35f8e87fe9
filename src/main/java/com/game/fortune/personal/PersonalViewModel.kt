/*
 * Turns actions from the personal screen into background calls on PersonalModel and reports the
 * results as ViewEvents on a shared flow. dispatch passes every action to the base class first,
 * then handles LogoutAction and HomeViewModel's RequestUserInfo. Each request runs the model call
 * on Dispatchers.IO and turns a thrown exception into a Resource.error value, so collection always
 * receives a result.
 */
package com.game.fortune.personal

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.fortune.main.home.HomeViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.PersonalModel
import unnamed.Resource
import unnamed.UserInfo

class PersonalViewModel : BaseViewModel<PersonalModel>() {

    sealed class ViewModelAction : BaseAction() {
        object LogoutAction : ViewModelAction()
    }

    sealed class ViewEvent {
        object NavigateToLogin : ViewEvent()
        data class UpdateUserInfo(val userInfo: UserInfo) : ViewEvent()
    }

    /**
     * The shared flow has no replay, so an event sent while no collector is active is not
     * delivered later.
     */
    private val eventChannel = MutableSharedFlow<ViewEvent>()
    val viewEventFlow = eventChannel.asSharedFlow()

    override fun dispatch(action: BaseAction) {
        super.dispatch(action)

        // Any other action is handled only by super.dispatch.
        when (action) {
            is ViewModelAction.LogoutAction -> {
                logout()
            }
            is HomeViewModel.Action.RequestUserInfo -> queryUserInfo()
        }

    }

    fun logout() {
        viewModelScope.launch {
            flow { emit(model.logout()) }
                .flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }
                .showLoading()
                .collect {
                    // This fires for every result, including Resource.error, so the user is sent
                    // to login even when the logout call fails.
                    sendEvent(eventChannel, ViewEvent.NavigateToLogin)
                }
        }
    }

    /** Sends the profile on success; a failure leaves the shown one */
    fun queryUserInfo() {
        viewModelScope.launch {
            flow { emit(model.queryUserInfo()) }
                .flowOn(Dispatchers.IO)
                .catch { emit(Resource.error(it)) }
                .collect {
                    if (it.isSuccess && it.data != null) {
                        sendEvent(eventChannel, ViewEvent.UpdateUserInfo(it.data!!))
                    }
                }
        }
    }
}
