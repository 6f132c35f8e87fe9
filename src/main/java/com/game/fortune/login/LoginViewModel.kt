/*
 * Turns login actions into repository calls and reports each result as a UI event. handleAction
 * maps every LoginAction subtype to a suspending repository call and passes it to launchRequest,
 * which marks loading, calls loadInviteCode, runs the call on the IO dispatcher and hands the
 * single result to LoginResultCollector. The collector clears loading and routes the outcome to
 * either stateFlow or the base events flow. The nested collector writes loading and succeeded
 * despite their private setters.
 */
package com.game.fortune.login

import androidx.lifecycle.viewModelScope
import com.game.common.mvi.BaseViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import unnamed.AuthRepository
import unnamed.LoginResponse
import unnamed.Resource

/**
 * 登录模型
 */
class LoginViewModel : BaseViewModel<AuthRepository>() {

    /**
     * Set true only by launchRequest and cleared when LoginResultCollector receives a result.
     */
    var loading = false
        private set

    /**
     * 存储Ui事件
     */
    private val stateEvents = MutableSharedFlow<LoginState>()
    /**
     * With the default of no replay, a collector only sees states sent after it subscribes.
     */
    val stateFlow: SharedFlow<LoginState> = stateEvents.asSharedFlow()

    /**
     * 登录成功
     */
    var succeeded = false
        /**
         * Set only when a successful result carries non-null data, and never reset here.
         */
        private set

    /**
     * 处理各类登录请求
     */
    override fun handleAction(action: BaseViewModel.BaseAction) {
        // The base class handles the action first; actions that are not LoginAction match no
        // branch below.
        super.handleAction(action)
        when (action) {
            is LoginAction.SignInByGoogle -> launchRequest {
                model.googleLogin(action.uid, action.token, action.email)
            }
            is LoginAction.SignInByMobile -> launchRequest {
                model.loginWithPassword(action.mobile, action.password)
            }
            is LoginAction.SignUpByMobile -> launchRequest {
                model.registerWithCode(action.mobile, action.password, action.smsCode)
            }
            is LoginAction.SignInByGuest -> launchRequest {
                model.guestLogin()
            }
        }
    }

    /**
     * 发起登录相关请求
     */
    fun launchRequest(api: suspend () -> Resource<LoginResponse>) {
        // Set before the coroutine starts, so loading is already true when this method returns.
        loading = true
        model.loadInviteCode()
        viewModelScope.launch {
            flow {
                emit(api())
            }.flowOn(Dispatchers.IO)
                .catch {
                    // Because catch sits after flowOn, an exception thrown by api() becomes an
                    // error Resource, so the collector still runs and clears loading.
                    emit(Resource.error(it))
                }.showLoading()
                .collect(LoginResultCollector(this@LoginViewModel))
        }
    }

    /**
     * 用户动作与交互事件
     */
    sealed class LoginAction : BaseViewModel.BaseAction() {
        object SignInByGuest : LoginAction()
        data class SignInByGoogle(val uid: String?, val token: String?, val email: String?) :
            LoginAction()

        /**
         * The nullable fields are passed unchanged to the repository.
         */
        data class SignInByMobile(val mobile: String?, val password: String?) : LoginAction()
        data class SignUpByMobile(val mobile: String?, val password: String?, val smsCode: String?) :
            LoginAction()
    }

    /**
     * 请求结果收集回调与操作
     */
    class LoginResultCollector(private val viewModel: LoginViewModel) :
        FlowCollector<Resource<LoginResponse>> {
        override suspend fun emit(value: Resource<LoginResponse>) {
            viewModel.loading = false
            // A successful Resource with null data skips this block and goes to the let branch,
            // where it ends as a message tip unless its code is 2013.
            value.data?.also {
                if (value.isSuccess) {
                    viewModel.succeeded = true
                    viewModel.sendEvent(viewModel.stateEvents, LoginState.LoginSuccess(it))
                } else {
                    // Code 2013 sends PasswordNotSet to the state flow; any other failure shows a
                    // message tip on the shared events flow.
                    if (value.code == 2013){
                        viewModel.sendEvent(viewModel.stateEvents, LoginState.PasswordNotSet)
                    }else{
                        viewModel.sendEvent(viewModel.events, BaseViewModel.ViewState.MessageTips(value.message, true))
                    }
                }
            } ?: let {
                // A response with no data takes the same route: code 2013 sends PasswordNotSet
                // instead of a message tip.
                if (value.code == 2013){
                    viewModel.sendEvent(viewModel.stateEvents, LoginState.PasswordNotSet)
                }else{
                    viewModel.sendEvent(viewModel.events, BaseViewModel.ViewState.MessageTips(value.message, true))
                }
            }
        }
    }

    /**
     * 登录页面状态事件
     */
    sealed class LoginState {
        //未设置密码
        object PasswordNotSet : LoginState()
        //登录成功
        data class LoginSuccess(val loginRecord: LoginResponse) : LoginState()
    }
}
