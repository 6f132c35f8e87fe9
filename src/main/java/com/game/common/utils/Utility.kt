package com.game.common.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.appsflyer.AppsFlyerLib
import com.game.common.ApplicationHelper
import com.game.common.R
import com.game.common.extension.isPackageInstalled
import com.game.common.extension.showToast
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import unnamed.BuildVersion
import unnamed.BytesEncoder
import androidx.core.content.pm.PackageInfoCompat

/**
 * Global utility helpers.
 *
 * Centralizes reusable formatting, device queries, sharing flows, and lightweight platform interactions.
 */
object Utility {

    const val WHATSAPP_PACKAGE = "com.whatsapp"
    const val FACEBOOK_PACKAGE = "com.facebook.katana"

    const val PLAY_STORE_PACKAGE = "com.android.vending"
    const val PLAY_STORE_URL_PREFIX = "https://play.google.com/store/apps/details?id="

    /**
     * Invite attribution query template.
     *
     * Use [String.format] to fill in the `utm_content` value.
     */
    const val INVITE_UTM_TEMPLATE = "utm_source=google&utm_medium=invite&utm_content=%s&anid=invite"

    /**
     * Members without a context parameter use this application context. Those that take one use
     * the caller's instead.
     */
    private val context: Context by lazy {
        ApplicationHelper.getApplication()
    }

    private val formatter: SimpleDateFormat by lazy {
        SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US)
    }

    private val decimalFormat: DecimalFormat by lazy {
        // Keeps at least one integer digit and at most two decimals, with no grouping and no
        // trailing zeros. For example, 3.0 gives "3", 0.5 gives "0.5" and 2.456 gives "2.46". US
        // symbols keep '.' as the separator whatever the device locale is.
        DecimalFormat("#####0.##", DecimalFormatSymbols.getInstance(Locale.US))
    }

    /// Share content to the specified package (e.g. SNS).
    ///
    /// - Parameters:
    ///   - packageName: Package identifier of the target application.
    ///   - appName: Human readable name used in chooser titles and prompts.
    /// - Returns: `true` when the share intent was presented successfully.
    fun shareToPackage(context: Context, packageName: String?, appName: String?,
               shareContent: String): Boolean
    {
        try {
            // A null or empty package skips the install check and the targeting, so the chooser
            // lists every app that handles plain text.
            if (!packageName.isNullOrEmpty() && !context.isPackageInstalled(packageName))
            {
                val desc = String.format(context.getString(R.string.install_app_tips), appName)
                context.showToast(desc)
                return false
            }

			val shareIntent = Intent(Intent.ACTION_SEND)
			shareIntent.type = "text/plain"

			shareIntent.putExtra(Intent.EXTRA_TEXT, shareContent)
			shareIntent.addCategory(Intent.CATEGORY_DEFAULT)

            if (!packageName.isNullOrEmpty()) {
				/// Target a specific package
                shareIntent.setPackage(packageName)
            }

            /// Ensure the intent can be resolved by at least one activity.
            if (shareIntent.resolveActivity(context.packageManager) != null) {
                // No FLAG_ACTIVITY_NEW_TASK is added here, so the caller's context is expected to
                // be an Activity.
                context.startActivity(Intent.createChooser(shareIntent, appName ?: ""))
				return true
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

		return false
    }

    /**
     * Formats timestamp using `dd.MM.yyyy`.
     */
    fun formatDate(time: Long): String = formatWithPattern("dd.MM.yyyy", time)

    /**
     * Formats timestamp using `dd.MM.yyyy HH:mm:ss`.
     */
    fun formatDateTime(time: Long): String = formatWithPattern("dd.MM.yyyy HH:mm:ss", time)

     /**
     * Formats timestamp with a custom pattern.
     */
    fun formatWithPattern(pattern: String, time: Long): String {
        // The shared formatter's pattern is replaced on every call, so the "dd.MM.yyyy HH:mm"
        // pattern it is built with lasts only until the first call, and each call has to pass its
        // own pattern.
        formatter.applyPattern(pattern)
        return formatter.format(Date(time))
    }

    /**
     * Number formatter that removes unnecessary decimals.
     */
    fun formatNumber(number: Number): String {
        return decimalFormat.format(number)
    }

    /// The device's Advertising ID (AD ID)
    /// - Returns: The advertising ID for the device. If the device's advertising ID is not available, the method returns an empty string.
    val deviceAdId: String
        get()
        {
            var adid = ""

			try {
                // Both a failed lookup and a null ID give "", so callers cannot tell them apart.
                val resultID = AdvertisingIdClient.getAdvertisingIdInfo(context).id
                if (resultID != null)
                {
                    adid = resultID
                }
            }
			catch (e: Exception)
			{
			}

            return adid
        }

    /// - Returns: Returns the Android ID for the device, or an empty string on failure.
    val androidId: String
        get()
        {
            var androidId: String

            try {
                androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
			}
            catch (e: Exception)
			{
                // Any lookup failure yields "" rather than an exception.
                androidId = ""
			}

            return androidId
        }

    /// - Returns: Returns the AppsFlyer ID, or an empty string on failure.
    val appsFlyerUid: String
        get()
        {
            var appsFlyerId = ""
            try {
                val resultID    = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
				if (resultID != null)
                {
                    appsFlyerId = resultID
                }
			}
			catch (e: Exception)
			{
			}

            return appsFlyerId
         }

    val  countryCode: String
        get()
        {
            // System resources give the device locale, not any app-level locale override.
            val config = Resources.getSystem().configuration
            val country: String

            // The locale list exists only from Android N, so older versions read the single
            // locale.
            if (BuildVersion.isAtLeastNougat()) {
                country = config.locales[0].country
            } else {
                country = config.locale.country
            }

            return country
        }

    /**
     * "1" on an emulator, "2" in a virtual environment, otherwise "0".
     */
    val environmentCode: String
        get()
        {
            // The emulator check runs first, so a device that passes both checks reports "1".
            if (EmulatorDetector.isEmulator(context)) {
                return "1"
            }

            if (VirtualChecker.isVirtualEnvironment(context)) {
                return "2"
            }

            return "0"
        }

    /**
     * Returns the encoded first signing certificate of the app, or an empty string if there is none.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getAppSignatureHash(context: Context): String {
        val signatures = PackageInfoCompat.getSignatures(context.packageManager, context.packageName)
        // Only the first signing certificate is hashed, and any further signers are ignored.
        if (signatures.isEmpty()) {
            return ""
        }

        return BytesEncoder.md5Hex(signatures.first().toByteArray())
    }

    /**
     * ISO code of the SIM card country or empty if unavailable.
     */
    val simCountry: String
        get()
        {
            val telephonyManager = ContextCompat.getSystemService(context, TelephonyManager::class.java)
            // A missing telephony service or a null ISO code both give "".
            return telephonyManager?.simCountryIso ?: ""
        }

    val manufacturer: String
        get()
        {
            return Build.MANUFACTURER
        }

    val osVersion: String
        get() = Build.VERSION.RELEASE

    /**
     * Returns the device's UTC offset in `UTC±HH:mm` format.
     */
    val utcOffset: String
        get()
        {
            // The raw offset leaves out daylight saving. Milliseconds become minutes, so 19800000
            // gives 330, which prints "UTC+05:30". -12600000 gives -210, which prints "UTC-03:30".
            // The sign is taken before abs(), so offsets under an hour keep their minus. Zero
            // prints "UTC+00:00".
            val totalMinutes = TimeZone.getDefault().rawOffset / 60000
            val sign         = if (totalMinutes >= 0) '+' else '-'
            val absoluteMins = kotlin.math.abs(totalMinutes)
            val hours        = absoluteMins / 60
            val minutes      = absoluteMins % 60

            return String.format(Locale.US, "UTC%s%02d:%02d", sign, hours, minutes)
        }

    /**
     * Unique identifier of the device; falls back to a secondary identifier if the first lookup fails.
     */
    val deviceId: String
        get()
        {
            var identifier: String
            try {
                identifier = DeviceIdentifier.getDeviceIdentifier(context)
            } catch (e: Exception) {
                // The fallback is not guarded, so an exception thrown here reaches the caller.
                identifier = DeviceIdentifier.getMd5Identifier(context)
            }

            return identifier
        }


    /**
     * Opens application detail page in the store or a custom URL.
     *
     * @param packageName Target app package identifier.
     * @param linkUrl     Link opened in the browser when it points to Google Play and the Play Store is not installed.
     */
    fun openAppPage(packageName: String, linkUrl: String)
    {
        if (linkUrl.contains("play.google.com/store/apps/details?id="))
		{
			if (context.isPackageInstalled(PLAY_STORE_PACKAGE))
			{
				openMarketPage(packageName, PLAY_STORE_PACKAGE)
			}
			else
			{
				// Without the Play Store app, the web link opens in a browser or any other app
				// that handles it.
				openUrl(linkUrl)
			}
        }
		else
		{
            openMarketPage(packageName)
        }
    }

    /**
     * Opens Google Play (or specified store) application page.
     *
     * @param packageName   Target app package name.
     * @param targetPackage Optional store package to restrict launch handling.
     */
    private fun openMarketPage(packageName: String, targetPackage: String? = null)
    {
        try {
            val url = "market://details?id=" + packageName
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)

            if (!targetPackage.isNullOrEmpty())
            {
                intent.setPackage(targetPackage)
            }

            // The application context is not an Activity, so the new activity needs its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Opens application detail in Google Play specifically.
     *
     * @param packageName Target app package name.
     */
    fun openPlayStorePage(packageName: String)
    {
		openMarketPage(packageName, PLAY_STORE_PACKAGE)
    }

    /**
     * Opens the internet connectivity panel, or the wireless settings on older versions.
     */
    fun openWirelessSettings()
    {
        try {
            // The connectivity panel exists only from Android Q, so older versions fall back to
            // the full wireless settings screen.
            val intent = Intent(
                if (BuildVersion.isAtLeastQ()) Settings.Panel.ACTION_INTERNET_CONNECTIVITY
                else Settings.ACTION_WIRELESS_SETTINGS
            )

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Launches the document or another app to handle the supplied URL.
     *
     * @param url Target web URL.
     */
    fun openUrl(url: String?)
	{
        // A null or blank URL does nothing.
        if (url.isNullOrBlank())
            return

        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun sendEmail(context: Context, receiver: String?, subject: String?, body: String?)
    {
        try {
            val intent = Intent(Intent.ACTION_SENDTO).apply {
                // A mailto: scheme with ACTION_SENDTO narrows the handlers to email apps.
                data = Uri.parse("mailto:")

                // Mail apps expect the recipients as an array
                putExtra(Intent.EXTRA_EMAIL, if (receiver != null) arrayOf(receiver) else null)

                // The email subject
                putExtra(Intent.EXTRA_SUBJECT, subject)

                // The email body
                putExtra(Intent.EXTRA_TEXT, body)
            }

            // The caller's context is used here without FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(Intent.createChooser(intent, ""))

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The user visible name of the product/hardware (e.g. "Samsung S10")
     * - Returns: A human-readable string of the device type
     */
    val deviceName: String get() = "${Build.MANUFACTURER} ${Build.MODEL}"
}
