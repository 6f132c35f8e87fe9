/*
 * Holds app-wide settings in one object. It has constants for preferences, delays, lengths, paths
 * and links, plus input-check patterns and a few values set at runtime, such as the domain config
 * address, the app source and the language. isGuest is worked out from appSource on every read, so
 * it follows any later change.
 */
package unnamed

import com.game.common.language.Language

/**
 * App的基础配置，全局的数据都放在这里
 */
object AppSettings {

    /**
     * 判断是否为游客
     */
    val isGuest: Boolean
        get() = appSource == "1000"

    var releaseTime: Long = 0

    const val PREFS_VERSION = 1
    const val APP_TAG = "fortune"
    const val CURRENCY_SYMBOL = "Rs"

    const val EMPTY_PREFIX = ""
    const val PREFS_NAME = "fortune_prefs"
    const val EMPTY_SUFFIX = ""

    const val SHORT_DELAY_MS = 1500L
    const val LONG_DELAY_MS = 2000L

    const val MIN_LENGTH = 30
    const val MAX_LENGTH_A = 20
    const val MAX_LENGTH_B = 20
    const val MAX_LENGTH_C = 20

    const val CUSTOMER_SERVICE_PATH = "/lcw2-customerService/index.html"
    const val TERMS_OF_SERVICE_URL = "https://sites.google.com/view/example-terms-of-service/home"
    const val PRIVACY_POLICY_URL = "https://sites.google.com/view/example-privacy-policy/home"

    const val DELETE_ACCOUNT_PATH = "/deleteAccount/sf1/deleteAccount.html"

    var language = Language.ENGLISH.language

    // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~正则表达式
    val DIGITS_REGEX = "^[0-9]+$".toRegex()
    val LETTERS_REGEX = "^[A-Za-z]+$".toRegex()
    /**
     * An optional 0, then 3 and nine digits, so "3001234567" and "03001234567" both match.
     * PHONE_03_REGEX requires the leading 0.
     */
    val PHONE_REGEX = "^(0?)3[0-9]{9}$".toRegex()
    /**
     * 6 to 20 letters or digits that are neither all digits nor all letters, so "abc123" passes
     * and "123456" and "abcdef" fail.
     */
    val PASSWORD_REGEX = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9a-zA-Z]{6,20}$".toRegex()
    /**
     * Letters and spaces only, so a name made only of spaces also matches.
     */
    val NAME_REGEX = "^[a-zA-Z ]+$".toRegex()
    val PHONE_03_REGEX = "^03[0-9]{9}$".toRegex()
    val EMAIL_REGEX = "^([\\w-.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(]?)$".toRegex()

    /**
     * ~~~~~~~~~~~~~~~~~~~~~~~~~要随时保证为非空~~~~~~~~~~~~~~~~~~~~~~~~~
     */
    var domainConfigUrl: String = ""
    /**
     * isGuest is true only when this is exactly "1000".
     */
    var appSource: String = ""
    var appsFlyerKey: String = ""
}
