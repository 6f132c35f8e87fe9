/*
 * Shows a dialog that offers the customer service web page and, on confirmation, opens that page
 * with device and session details packed into its query string. getServiceParams gathers values
 * from Config, the app's package info, Utility, AppSettings and DataHolder. getServiceUrl turns
 * that map into JSON, Base64-encodes it and appends it as encodeStr to the h5 base URL. onCreate
 * wires a close button and an action button; the action button closes the dialog, then builds and
 * opens the URL.
 */
package com.game.fortune.support

import android.content.Context
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.game.common.AppsFlyerHelper
import com.game.common.config.Config
import com.game.common.extension.findPackageInfo
import com.game.common.extension.parseHtml
import com.game.common.extension.toJson
import com.game.common.utils.Utility
import com.game.fortune.DataHolder
import com.game.fortune.R
import unnamed.AppSettings
import unnamed.AppLogger
import unnamed.SoundEffects
import unnamed.inflateLayout
import unnamed.setSizePercent
import unnamed.throttleClick

class CustomerServiceDialog(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    private fun getServiceParams() = Config.instance.let { config ->
        val packageInfo = context.findPackageInfo(context.packageName)!!
        val version = packageInfo.versionName
        mapOf(
            "accessToken" to config.accessToken,
            "appName" to context.packageName,
            "imei" to (config.androidId ?: ""),
            "appVersion" to version,
            "nativeVersion" to "0",
            "appMuId" to (config.advertisingId ?: ""),
            "source" to AppSettings.appSource,
            "agent" to "",
            "osVersion" to Utility.osVersion,
            "phoneModel" to Utility.deviceName,
            "ckky" to config.getCookieKey(),
            "uId" to config.userId,
            "commonBaseUrl" to DataHolder.domainUrl,
            "sourceType" to when {
                !config.hasAccessToken() -> "0"
                config.isRsEnabled -> "2"
                else -> "1"
            }
        )
    }

    internal fun getServiceUrl(): String {
        val params = getServiceParams()
        val json = params.toJson()
        // NO_WRAP keeps the encoded text on a single line, so no line breaks end up inside the
        // URL.
        val base64 = Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)
        return DataHolder.h5Url + "/lcw2-customerService/index.html?encodeStr=$base64"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = inflateLayout(R.layout.layout_dialog_customer_service)

        view.findViewById<TextView>(R.id.dialog_service_tips).apply {
            text = context.getString(R.string.support_service_tips).parseHtml()
        }
        view.findViewById<View>(R.id.dialog_service_close).setOnClickListener {
            it.throttleClick {
                // The click sound plays only when isRsEnabled is false, and this check repeats on
                // every button in this package.
                if (!Config.instance.isRsEnabled) {
                    SoundEffects.onButtonClick()
                }
                dismiss()
            }
        }
        view.findViewById<View>(R.id.dialog_service_action).setOnClickListener {
            it.throttleClick {
                if (!Config.instance.isRsEnabled) {
                    SoundEffects.onButtonClick()
                }
                dismiss()
                val url = getServiceUrl()
                Utility.openUrl(url)
                // the query string carries the encoded session parameters, so it stays out of the log
                AppLogger.tag("TAG").debug("Service Url: ${url.substringBefore('?')}")
                AppsFlyerHelper.logEvent("customer_service")
            }
        }

        setSizePercent(view, 0.8f, 0f)

        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }
}
