/*
 * Small extension helpers for Android views, locations, sockets, files and coroutine countdowns,
 * each standing alone with no shared state. The countdown helpers build flows of remaining values
 * and attach start, tick and finish callbacks. The close helpers keep checked failures from
 * escaping while runtime errors still propagate. The null and empty checks treat a null receiver
 * as empty.
 */
package com.game.common.extension

import android.content.Context
import android.location.Address
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Spannable
import android.text.Spanned
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.io.Closeable
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import unnamed.BuildVersion
import androidx.appcompat.widget.TooltipCompat
import unnamed.ViewClickUtils

/**
 * A null or missing file leaves the builder unchanged, so the part is omitted and chaining
 * continues.
 */
fun MultipartBody.Builder.addFilePart(name: String, file: File?): MultipartBody.Builder {
    return if (file != null && file.exists()) {
        addFormDataPart(
            name, file.name, file.asRequestBody(MultipartBody.FORM)
        )
    } else {
        this
    }
}

/**
 * A checked exception such as IOException from close is dropped, while RuntimeException is
 * rethrown.
 */
fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: RuntimeException) {
        throw e
    } catch (e: Exception) {
    }
}

fun ServerSocket.closeServerSocketQuietly() {
    try {
        close()
    } catch (e: RuntimeException) {
        throw e
    } catch (e: Exception) {
    }
}

fun Socket.closeSocketQuietly() {
    try {
        close()
    } catch (e: AssertionError) {
        throw e
    } catch (e: RuntimeException) {
        // Only the "bio == null" failure is swallowed; any other runtime error is rethrown
        if (e.message != "bio == null") {
            throw e
        }
    } catch (e: Exception) {
    }
}

// Emits the receiver down to 0, one step per second
fun Long.launchCountDown(
    onTick: (Long) -> Unit,
    onStart: (() -> Unit)? = null,
    onFinish: (() -> Unit)? = null,
    scope: CoroutineScope
): Job {
    // Example: 3 emits 3, 2, 1, 0 and takes about four seconds. onTick runs in the scope's
    // context, because flowOn moves only the upstream emission. onFinish runs only on normal
    // completion, not on cancellation.
    return flow {
        var leftMillis = this@launchCountDown
        while (leftMillis > -1) {
            emit(leftMillis)
            delay(1000)
            leftMillis -= 1
        }
    }.flowOn(Dispatchers.Default).onStart { onStart?.invoke() }.onCompletion { if (it == null) onFinish?.invoke() }.onEach { onTick(it) }.launchIn(scope)
}

fun Long.countDownFlow(
    interval: Long,
    onTick: suspend (Long) -> Unit,
    onStart: (() -> Unit)? = null,
    onFinish: (() -> Unit)? = null
): Flow<Long> {
    // The flow is cold, so nothing runs until the caller collects it.
    return flow {
        // interval must be positive or step throws. Example: 10 with interval 3 yields 10, 7, 4,
        // 1, so 0 is reached only when the start divides evenly.
        for (leftMillis in this@countDownFlow downTo 0 step interval) {
            emit(leftMillis)
        }
    }.flowOn(Dispatchers.Default).onStart { onStart?.invoke() }.onCompletion { if (it == null) onFinish?.invoke() }.onEach { delay(interval) }.onEach { onTick(it) }
}

/**
 * The first child is taken as the menu view. If it is not a ViewGroup, nothing happens.
 */
fun BottomNavigationView.clearItemTooltips() {
    (this.getChildAt(0) as? ViewGroup)?.let { menuView ->
        for (i in 0 until menuView.childCount) {
            TooltipCompat.setTooltipText(menuView.getChildAt(i), null)
        }
    }
}

/**
 * This throws when the URI has no host. An IPv6 literal such as [::1] becomes ::1.
 */
fun URI.getHostWithoutBrackets(): String = host!!.replace("[", "").replace("]", "")

fun Location.isMockLocation(): Boolean =
    if (BuildVersion.isAtLeastS()) isMock else isFromMockProvider

fun Address.isCompleteAddress(): Boolean {
    return !countryName.isNullOrBlank() && !adminArea.isNullOrBlank() && hasLatitude() && hasLongitude()
}

fun EditText.requestFocusDelayed(showKeyboard: Boolean = true) {
    // After 200 ms the field takes focus and the cursor moves to the end of the text.
    postDelayed({ requestFocus(); setSelection(length()); if (showKeyboard) ViewClickUtils.showSoftInput(this) }, 200)
}

/**
 * IntRange is inclusive but the span end is exclusive, so 2..4 becomes setSpan(2, 5).
 */
fun Spannable.setSpanInRange(range: IntRange, span: Any) = setSpan(span, range.first, range.last + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

fun File.toContentUri(context: Context): Uri {
    // The authority must match a FileProvider declared with the package name plus ".fileprovider".
    return if (BuildVersion.isAtLeastNougat()) { FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", this) } else { Uri.fromFile(this) }
}

fun Any?.isNotNull() = this != null

fun Any?.isNull() = this == null

fun Bundle?.isBundleNullOrEmpty(): Boolean = this == null || this.isEmpty()

fun BaseAdapter?.isBaseAdapterEmpty(): Boolean = this == null || this.count == 0

fun RecyclerView.Adapter<*>?.isRecyclerAdapterEmpty(): Boolean = this == null || this.itemCount == 0

/**
 * The receiver must be an elapsedRealtime timestamp: stored 5000, now 8000, gives 3000.
 */
fun Long.elapsedSince(): Long {
    return SystemClock.elapsedRealtime() - this
}

fun Any?.toStringOrEmpty(): String = this?.toString() ?: ""
