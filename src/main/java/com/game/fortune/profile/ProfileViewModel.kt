/*
 * Turns profile actions from the screen into calls on the user remote source and reports the
 * results back as events. handleAction lets the verify parent handle the action first, then sends
 * each profile action to one method. Each method makes its call inside a flow on the IO
 * dispatcher, launched in viewModelScope. A thrown exception becomes an error Resource, so one
 * success-or-failure check covers both outcomes. Success goes to stateEvents as a ProfileEvent,
 * and failure goes to events as a message tip. The profile query is the exception: it shows no
 * loading and drops failures without telling the screen.
 */
package com.game.fortune.profile

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import com.game.fortune.verify.VerifyViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.Resource
import unnamed.UserInfo
import unnamed.UserRemoteSource

class ProfileViewModel: VerifyViewModel<UserRemoteSource>() {
    /**
     * Extending VerifyAction lets the screen send profile and verify actions through the same
     * handleAction.
     */
    sealed class ProfileAction: VerifyAction() {
        object QueryUserInfoAction: ProfileAction()

        object QueryAvatarConfigAction: ProfileAction()
        data class UpdateNickName(val nickname: String?): ProfileAction()
        data class ChooseAvatar(val avatarId: String?): ProfileAction()
        data class BindMobile(val mobile: String?, val smsCode: String?, val password: String?): ProfileAction()
        data class BindGoogle(val uid: String?, val token: String?, val email: String?): ProfileAction()
    }

    /**
     * ProfileEvent extends VerifyState, and that is the type these events are sent as on
     * stateEvents.
     */
    sealed class ProfileEvent: VerifyState() {
        data class UpdateUserInfo(val userInfo: UserInfo?): ProfileEvent()
        data class UpdateNickName(val nickname: String?): ProfileEvent()
        data class UpdateMobile(val mobile: String?): ProfileEvent()
        data class UpdateGoogle(val email: String?): ProfileEvent()
        data class UpdateAvatar(val avatarId: String?): ProfileEvent()
        data class UpdateAvatarConfig(val data: Map<String, String>?): ProfileEvent()

    }

    override fun handleAction(action: BaseAction) {
        // The parent runs first, so verify actions keep working. An action that is not a
        // ProfileAction reaches the empty else branch and is ignored here.
        super.handleAction(action)
        when (action) {
            is ProfileAction.QueryUserInfoAction -> {
                queryUserInfo()
            }
            is ProfileAction.QueryAvatarConfigAction -> {
                queryAvatarConfig();
            }
            is ProfileAction.ChooseAvatar -> {
                chooseAvatar(action.avatarId);
            }
            is ProfileAction.UpdateNickName -> {
                updateNickName(action.nickname)
            }
            is ProfileAction.BindMobile -> {
                bindMobile(action.mobile, action.smsCode, action.password)
            }
            is ProfileAction.BindGoogle -> {
                bindGoogle(action.uid, action.token, action.email)
            }
            else -> {}
        }
    }

    /**
     * On success the event carries the email passed in here, not data from the response. Failures
     * go to events as a message tip rather than to stateEvents.
     */
    fun bindGoogle(uid: String?, token: String?, email: String?) {
        viewModelScope.launch {
            flow {
                emit(model.loginWithGoogle(uid, token, email))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }.showLoading()
                .collect {
                    if (it.isSuccess) {
                        sendEvent(stateEvents, ProfileEvent.UpdateGoogle(email))
                    } else {
                        sendEvent(events, ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }

    /**
     * Mirrors bindGoogle. The success event carries the mobile argument, while smsCode and
     * password only go to the remote call.
     */
    fun bindMobile(mobile: String?, smsCode: String?, password: String?) {
        viewModelScope.launch {
            flow {
                emit(model.loginWithMobile(mobile, smsCode, password))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }.showLoading()
                .collect {
                    if (it.isSuccess) {
                        sendEvent(stateEvents, ProfileEvent.UpdateMobile(mobile))
                    } else {
                        sendEvent(events, ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }

    /**
     * The success event repeats the avatarId that was sent, not anything read back from the
     * response.
     */
    fun chooseAvatar(avatarId: String?) {
        viewModelScope.launch {
            flow {
                emit(model.updateAvatar(avatarId))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }.showLoading()
                .collect {
                    if (it.isSuccess) {
                        sendEvent(stateEvents, ProfileEvent.UpdateAvatar(avatarId))
                    } else {
                        sendEvent(events, ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }

    /**
     * Unlike the update methods, the success event carries the response data itself. That data is
     * a possibly null map of strings.
     */
    fun queryAvatarConfig() {
        viewModelScope.launch {
            flow {
                emit(model.fetchHeaders())
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }.showLoading()
                .collect {
                    if (it.isSuccess) {
                        sendEvent(stateEvents, ProfileEvent.UpdateAvatarConfig(it.data))
                    } else {
                        sendEvent(events, ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }

    /**
     * There is no showLoading and no failure branch here. An error or exception produces no event,
     * so the screen keeps whatever user info it already had.
     */
    fun queryUserInfo() {
        viewModelScope.launch {
            flow {
                emit(model.fetchProfile())
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }.collect {
                    // A successful response with null data is treated like a failure: nothing is
                    // sent.
                    if (it.isSuccess && it.data != null) {
                        sendEvent(stateEvents, ProfileEvent.UpdateUserInfo(it.data!!))
                    }
                }
        }
    }

    /**
     * On success the screen receives the nickname it asked for, which may be null, rather than a
     * value from the server.
     */
    fun updateNickName(nickname: String?) {
        viewModelScope.launch {
            flow {
                emit(model.updateNickname(nickname))
            }.flowOn(Dispatchers.IO)
                .catch {
                    emit(Resource.error(it))
                }.showLoading()
                .collect {
                    if (it.isSuccess) {
                        sendEvent(stateEvents, ProfileEvent.UpdateNickName(nickname))
                    } else {
                        sendEvent(events, ViewState.MessageTips(it.message, true))
                    }
                }
        }
    }
}
