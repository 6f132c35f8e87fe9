/*
 * Extension helpers for Activity and Context that hide or show the soft keyboard, check lifecycle
 * and requested orientation, restart the activity, set a result, and launch activities chosen by a
 * reified type. The functions share no state and can be called in any order. Each launch helper
 * builds an Intent for T and runs the caller's lambda on it before starting.
 */
package com.game.common.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat

fun Activity.hideKeyboard(view: View? = null): Boolean {
    // Only the window token is used, so any view in the window works; with nothing focused, the
    // decor view still supplies it. Returns false when the service is unavailable.
    val target = view ?: (currentFocus ?: window.decorView)
    return ContextCompat.getSystemService(
        this, InputMethodManager::class.java
    )?.hideSoftInputFromWindow(target.windowToken, 0) ?: false
}

fun Activity.isActivityAlive(): Boolean {
    return !isFinishing && !isDestroyed
}

fun Activity.isLandscape(): Boolean {
    // This checks requestedOrientation, not the current configuration, so UNSPECIFIED or SENSOR
    // makes both isLandscape and isPortrait return false.
    return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
}

fun Activity.isPortrait(): Boolean {
    return requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
            requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
}

fun Activity.restartActivity() {
    finish()
    // Zero resource IDs remove the exit animation here and the enter animation after
    // startActivity. The same intent is reused, so its extras carry over.
    overridePendingTransition(0, 0)
    startActivity(intent)
    overridePendingTransition(0, 0)
}

fun Activity.setActivityResult(
    resultCode: Int = Activity.RESULT_OK,
    params: Intent.() -> Unit = {}
) {
    setResult(resultCode, Intent().apply(params))
}

fun Activity.showKeyboard(): Boolean {
    // With no focused view, nothing is requested and the result is false.
    return currentFocus?.let {
        ContextCompat.getSystemService(
            this, InputMethodManager::class.java
        )?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
    } ?: false
}

inline fun <reified T : Activity> Context.launchActivity(
    options: Bundle? = null,
    params: Intent.() -> Unit = {}
) {
    val intent = Intent(this, T::class.java).apply(params).apply {
        // A non-Activity context needs a new task to start an activity
        if (this@launchActivity !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    startActivity(intent, options)
}

inline fun <reified T : Activity> Activity.launchActivityForResult(
    requestCode: Int,
    options: Bundle? = null,
    params: Intent.() -> Unit = {},
) {
    // No NEW_TASK flag is added because the receiver is always an Activity.
    val intent = Intent(this, T::class.java).apply(params)
    startActivityForResult(intent, requestCode, options)
}
