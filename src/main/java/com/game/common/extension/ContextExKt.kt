/*
 * Kotlin extension functions on Context that wrap Android framework calls for screen metrics, unit
 * conversion, resources, toasts, storage directories and package queries. Queries by package name
 * go through findApplicationInfo and findPackageInfo, which choose the flags overload by
 * BuildVersion and turn NameNotFoundException into null; the getOwn and version helpers then
 * assert non-null with !!. Every toast helper ends in showToastText, which drops null or empty
 * text. No state is kept between calls; each one reads the context's resources or package manager
 * anew.
 */
package com.game.common.extension

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.BoolRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.game.common.R
import java.io.File
import java.util.Locale
import kotlin.math.roundToInt
import unnamed.BuildVersion
import unnamed.ProcessFileUtils

/**
 * The height is looked up by name in the android package; getIdentifier returns 0 when no such
 * dimen exists, and getDimensionPixelSize then throws Resources.NotFoundException rather than
 * returning a height.
 */
fun Context.getStatusBarHeight(): Int {
    return resources.getDimensionPixelSize(
        getResourceId("status_bar_height", "dimen", "android")
    )
}
fun Context.getActionBarSize() = resources.getDimensionPixelSize(R.dimen.actionBarSize)

/**
 * Reified T lets callers write requireSystemService<X>() without a class argument; a null from
 * ContextCompat becomes an IllegalStateException, so callers never handle a nullable service.
 */
inline fun <reified T : Any> Context.requireSystemService(): T =
    ContextCompat.getSystemService(this, T::class.java)
        ?: throw IllegalStateException("System service of type ${T::class.java} was not found.")

/**
 * The !! throws NullPointerException if the context's own package cannot be found, which
 * findPackageInfo reports as null; the same holds for getOwnApplicationInfo and getOwnPackageInfo.
 */
fun Context.getVersionCode(): Int = findPackageInfo(packageName)!!.versionCode
fun Context.getVersionName(): String = findPackageInfo(packageName)!!.versionName
fun Context.isPackageInstalled(packageName: String): Boolean = findPackageInfo(packageName) != null
fun Context.hasPermission(permission: String): Boolean = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

/**
 * A null packageName means the calling app itself; an unknown package gives false, and only the
 * FLAG_SYSTEM bit of the flags is tested.
 */
fun Context.isSystemApp(packageName: String? = null): Boolean {
    val info = findApplicationInfo(packageName ?: this.packageName) ?: return false
    return info.flags and ApplicationInfo.FLAG_SYSTEM == ApplicationInfo.FLAG_SYSTEM
}

/**
 * Divides by the density factor, so with density 2.0, 30 px gives 15 dp.
 */
fun Context.pxToDp(px: Float): Float = px / resources.displayMetrics.density


fun Context.pxToSp(px: Float): Float = px / resources.displayMetrics.scaledDensity

fun Context.resolveThemeValue(@AttrRes attrRes: Int): TypedValue = TypedValue()
    .also { theme.resolveAttribute(attrRes, it, true) }

/**
 * Rounded to the nearest pixel: 11 sp at scaledDensity 1.75 is 19.25, giving 19 px.
 */
fun Context.spToPx(sp: Float): Int = (sp * resources.displayMetrics.scaledDensity).roundToInt()

fun Context.showToastResId(@StringRes textRes: Int, duration: Int = Toast.LENGTH_SHORT,
                                  toast: Toast.() -> Unit = {}) {
    showToastText(getText(textRes), duration, toast)
}

/**
 * Null or empty text shows nothing; the toast block runs on the Toast before show(), so any
 * settings it makes take effect on display.
 */
fun Context.showToastText(text: CharSequence?, duration: Int = Toast.LENGTH_SHORT, toast: Toast.() -> Unit = {}) {
    if (text.isNullOrEmpty()) {
        return
    }
    Toast.makeText(this, text, duration).apply(toast).show()
}

fun Context.loadBitmap(@DrawableRes resId: Int): Bitmap = BitmapFactory.decodeResource(resources, resId)

fun Context.getColor(@ColorRes colorRes: Int): Int = ContextCompat.getColor(this, colorRes)

/**
 * Rounded to the nearest pixel: 10.3 dp at density 1.5 is 15.45, giving 15 px.
 */
fun Context.dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()

fun Context.getDrawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(this, resId)

fun Context.getAppIcon() : Drawable = applicationInfo.loadIcon(packageManager)

fun Context.getAppLogo() : Drawable? = applicationInfo.loadLogo(packageManager)

fun Context.getAppLabel() : CharSequence = applicationInfo.loadLabel(packageManager)
fun Context.getOwnApplicationInfo(): ApplicationInfo = findApplicationInfo(packageName)!!

/**
 * 查找应用信息
 * @receiver Context
 * @return ApplicationInfo?
 */
fun Context.findApplicationInfo(packageName: String, flags: Int = 0): ApplicationInfo? =
    try {
        // On the newer branch the int flags are widened to long and wrapped in
        // ApplicationInfoFlags; otherwise the plain int overload is used.
        if (BuildVersion.isAtLeastTiramisu()) {
            packageManager.getApplicationInfo(
                packageName,
                PackageManager.ApplicationInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.getApplicationInfo(packageName, flags)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // An unknown or hidden package yields null instead of an exception, which isSystemApp
        // turns into false.
        null
    }

fun Context.getBooleanRes(@BoolRes boolRes: Int) = resources.getBoolean(boolRes)

/**
 * Falls back to the internal cacheDir when there is no external cache; a null or empty name
 * returns the directory itself, otherwise a File for that name inside it, which is not created
 * here.
 */
fun Context.getExternalCacheFile(name: String?): File = (externalCacheDir ?: cacheDir).let {
    if(name.isNullOrEmpty()) it else File(it, name)
}

fun Context.getDensity(): Float = this.resources.displayMetrics.density

fun Context.getDisplayMetrics(): DisplayMetrics = this.resources.displayMetrics

/**
 * The type subfolder is appended only on the internal filesDir fallback; getExternalFilesDir
 * receives type itself.
 */
fun Context.getFilesDirectory(type: String?): File = getExternalFilesDir(type) ?: this.filesDir.let {

    if(type.isNullOrEmpty()) it else File(it, type)
}

@SuppressLint("DiscouragedApi")
fun Context.getResourceId(name: String, folderName: String?, packageName: String?): Int =
    resources.getIdentifier(name, folderName, packageName)

fun Context.getIntegerRes(@IntegerRes id: Int) = resources.getInteger(id)

fun Context.layoutInflater(): LayoutInflater =  if (this is Activity) this.layoutInflater else LayoutInflater.from(this)

/**
 * The newer branch takes the first, highest-priority locale of the configuration's list; the older
 * one reads the single deprecated locale field.
 */
fun Context.getLocale(): Locale = if (BuildVersion.isAtLeastNougat()) {
    resources.configuration.locales[0]
} else {
    @Suppress("DEPRECATION")
    this.resources.configuration.locale
}


fun Context.getOwnPackageInfo(): PackageInfo {
    return findPackageInfo(packageName)!!
}

/**
 * 查找包管理信息
 * @receiver Context
 * @param packageName String
 * @return PackageInfo?
 */
fun Context.findPackageInfo(packageName: String, flags: Int = 0): PackageInfo? =
    try {
        if (BuildVersion.isAtLeastTiramisu()) {
            packageManager.getPackageInfo(
                packageName,
                PackageManager.PackageInfoFlags.of(flags.toLong())
            )
        } else {
            packageManager.getPackageInfo(packageName, flags)
        }
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }


fun Context.getChannel(): String = ProcessFileUtils.currentProcessName(this)

fun Context.getScaledDensity(): Float = this.resources.displayMetrics.scaledDensity

fun Context.getScreenHeight(): Int = this.resources.displayMetrics.heightPixels

fun Context.getScreenWidth(): Int = this.resources.displayMetrics.widthPixels

// The toasts below are showToastText under the forms their callers use

fun Context?.showToast(text: CharSequence?) {
    this?.showToastText(text)
}

/**
 * Both showToast forms compile to a static method taking a Context and a CharSequence, so the JVM
 * name showToastIn keeps the two signatures from clashing while Kotlin callers still write
 * showToast.
 */
@JvmName("showToastIn")
fun showToast(context: Context?, text: CharSequence?) = context.showToast(text)
