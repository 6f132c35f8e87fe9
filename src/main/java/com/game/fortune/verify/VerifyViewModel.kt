/*
 * A base view model for screens that request SMS verification codes. A SendSmsCode action passes
 * through handleAction to the repository's sendSms, which runs on the IO dispatcher while loading
 * is shown. A success goes to stateEvents as SendSmsSuccess and is logged as an analytics event. A
 * failure, or a thrown exception turned into an error result, goes to the base events flow as a
 * message tip.
 */
package com.game.fortune.verify

import androidx.lifecycle.viewModelScope
import com.game.common.AppsFlyerHelper
import com.game.common.mvi.BaseViewModel
import com.game.fortune.utils.strip0
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import unnamed.ApiResult
import unnamed.BaseRepository
import unnamed.VerifyInfo

open class VerifyViewModel<Model : BaseRepository> : BaseViewModel<Model>() {

  open class VerifyAction : BaseAction() {
    data class SendSmsCode(val mobileNo: String?, @CaptchaType val captchaType: Int) : VerifyAction()
  }

  /**
   * 验证码相关状态
   */
  open class VerifyState {
    /**
     * 发送验证码成功状态
     */
    data class SendSmsSuccess(val message: String?, val verifyInfo: VerifyInfo?) : VerifyState()
  }

  /**
   * No replay is configured, so an event emitted while nothing is collecting is lost.
   */
  val stateEvents = MutableSharedFlow<VerifyState>()
  val stateFlow = stateEvents.asSharedFlow()

  override fun handleAction(action: BaseAction) {
    // Base actions are handled first, and any other action is ignored here.
    super.handleAction(action)
    when (action) {
      is VerifyAction.SendSmsCode -> sendSmsCode(action.mobileNo, action.captchaType)
    }
  }

  fun sendSmsCode(mobile: String?, @CaptchaType captchaType: Int) {
    viewModelScope.launch {
      flow {
        // An exception from sendSms is turned into ApiResult.error by the catch below, so collect
        // receives a failure and the coroutine does not fail.
        emit(model.sendSms(mobile, captchaType))
      }
        .flowOn(Dispatchers.IO)
        .catch { e ->
          emit(ApiResult.error(e))
        }
        .showLoading()
        .collect {
          if (it.success) {
            sendEvent(stateEvents, VerifyState.SendSmsSuccess(it.message, it.data))
            // Logged only on success, with the mobile number passed through strip0 and the captcha
            // type given as its typeName label.
            AppsFlyerHelper.logEvent("send_sms", mapOf("mobileNo" to mobile.strip0(), "captchaType" to CaptchaType.typeName(captchaType)))
          } else {
            sendEvent(events, BaseViewModel.ViewState.MessageTips(it.errorMessage))
          }
        }
    }
  }
}
