/*
 * Defines the integer codes for captcha purposes as a source-retained IntDef annotation, so lint
 * can check Int parameters marked @CaptchaType against these constants. typeName turns a code into
 * a lowercase label, which VerifyViewModel sends with its analytics event.
 */
package com.game.fortune.verify

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention

/**
 * 验证码类型注解
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(
  CaptchaType.UNKNOWN,
  CaptchaType.REGISTER,
  CaptchaType.MOBILE_BIND,
  CaptchaType.FORGET_PASSWORD,
  CaptchaType.AUTHENTICATE,
  CaptchaType.WALLET_ADD,
  CaptchaType.WALLET_MODIFY,
  CaptchaType.RESET_PASSWORD,
  CaptchaType.KYC_ADD,
  CaptchaType.SWITCH_ACCOUNT
)
annotation class CaptchaType {
  companion object {
    const val UNKNOWN = 0 //未知
    const val REGISTER = 1 //注册
    const val MOBILE_BIND = 2 //绑定手机
    const val FORGET_PASSWORD = 3 //忘记密码
    const val AUTHENTICATE = 4 //认证
    const val WALLET_ADD = 5 //银行卡/钱包新增
    const val WALLET_MODIFY = 6 //银行卡/钱包修改
    const val RESET_PASSWORD = 7 //重置密码
    /**
     * KYC_ADD has no branch in typeName, so its label is "unknown".
     */
    const val KYC_ADD = 8
    const val SWITCH_ACCOUNT = 9 // 切换账号

    /**
     * Any code without a branch falls to "unknown", including UNKNOWN, KYC_ADD and unregistered
     * ints. For example, typeName(8) returns "unknown".
     */
    fun typeName(captchaType: Int): String {
      return when (captchaType) {
        REGISTER -> "register" //注册
        MOBILE_BIND -> "mobile_bind" //绑定手机
        FORGET_PASSWORD -> "forget_password" //忘记密码
        AUTHENTICATE -> "authenticate" //认证
        // Both wallet codes get "bank_" labels, not "wallet_" labels.
        WALLET_ADD -> "bank_add" //银行卡/钱包新增
        WALLET_MODIFY -> "bank_modify" //银行卡/钱包修改
        RESET_PASSWORD -> "reset_password" //重置密码
        SWITCH_ACCOUNT -> "switch_account" // 切换账号
        else -> "unknown" //未知
      }
    }
  }
}
