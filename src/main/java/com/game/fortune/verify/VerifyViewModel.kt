package com.game.fortune.verify

import androidx.lifecycle.viewModelScope
import com.game.common.AppsFlyerHelper
import com.game.common.mvi.BaseViewModel
import com.game.fortune.utils.strip0
import unnamed.BaseRepository
import unnamed.CoroutineDispatchers
import unnamed.ResultOf
import unnamed.VerifyInfo
import unnamed.asEventFlow
import unnamed.buildFlow
import unnamed.catchErrors
import unnamed.collectWith
import unnamed.launchJob
import unnamed.mutableEventFlow
import unnamed.onDispatcher
import unnamed.pairOf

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
   * Verify states go out on this flow, while failures go out as message tips on the base events
   * flow.
   */
  val events2 = mutableEventFlow<VerifyState>()
  val eventFlow2 = events2.asEventFlow()

  override fun handleAction(action: BaseAction) {
    // Base actions are handled first; this adds only SendSmsCode.
    super.handleAction(action)
    when (action) {
      is VerifyAction.SendSmsCode -> sendSmsCode(action.mobileNo, action.captchaType)
    }
  }

  fun sendSmsCode(mobile: String?, @CaptchaType captchaType: Int) {
    viewModelScope.launchJob {
      // Errors thrown while sending become failed results, so they reach the else branch below.
      buildFlow {
        emit(model.sendSms(mobile, captchaType))
      }
        .onDispatcher(CoroutineDispatchers.io())
        .catchErrors { e ->
          emit(ResultOf.fromError(e))
        }
        .showLoading()
        .collectWith {
          if (it.success) {
            sendEvent(events2, VerifyState.SendSmsSuccess(it.message, it.data))
            // Logged only on success, with the leading zero stripped from the number.
            AppsFlyerHelper.logEvent2("send_sms", mapOf(pairOf("mobileNo", mobile.strip0()), pairOf("captchaType", CaptchaType.typeName(captchaType))))
          } else {
            sendEvent(events, BaseViewModel.ViewState.MessageTips(it.errorMessage))
          }
        }
    }
  }
}
