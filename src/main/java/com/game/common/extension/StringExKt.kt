/*
 * Gathers helpers for String, Number and SpannableStringBuilder: HTML parsing, number formatting,
 * URL checks and coding, MIME lookup, clipboard copy and span building. Several tolerate a null
 * receiver by returning a fixed default instead of throwing. The number helpers share one lazily
 * created DecimalFormat, and a few read the shared Config instance or the application from
 * ApplicationHelper. Function forms near the end wrap the property forms under distinct JVM names.
 */
@file:JvmName("StringExKt")

package com.game.common.extension

import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.TypefaceSpan
import android.util.Base64
import android.view.View
import android.webkit.MimeTypeMap

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat

import com.game.common.ApplicationHelper
import com.game.common.R
import com.game.common.config.Config

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

import unnamed.ByteCodec

const val HTTP = "http"
const val HTTPS = "https"
const val DEFAULT_SEPARATOR = "--"

fun String?.parseHtml(): CharSequence {
    return if (this == null) {
        ""
    } else {
        HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
    }
}

/**
 * Created on first use and shared by the number helpers. It keeps at most two fraction digits and
 * uses no grouping, and Locale.US keeps '.' as the separator, so 1234.567 formats as "1234.57" and
 * 2.0 as "2".
 */
val decimalFormat: DecimalFormat by lazy { DecimalFormat("#####0.##", DecimalFormatSymbols.getInstance(Locale.US)) }

val Number?.formatNumber: String
    get() = if (this == null) "0" else decimalFormat.format(this)

/**
 * Only null and empty text map to "0". Any other text must parse as a number, since toBigDecimal
 * throws NumberFormatException for text such as " " or "abc".
 */
val String?.formatBigDecimal: String
    get() {
        return if (isNullOrEmpty()) {
            "0"
        } else {
            decimalFormat.format(toBigDecimal())
        }
    }

val String?.isHttpUrl: Boolean
    get() = !isNullOrEmpty() && (startsWith(HTTPS) || startsWith(HTTP))

/**
 * The span covers only the text appended here, from the old length to the new one. A null color
 * falls back to the paint's link color. INCLUSIVE_EXCLUSIVE lets text inserted at the span's start
 * join it, while text appended later stays outside.
 */
fun SpannableStringBuilder.appendClickableSpan(
        text: CharSequence?,
        @ColorInt color: Int? = null,
        underline: Boolean = true,
        onClick: (View) -> Unit
): SpannableStringBuilder {
    val clickableSpan = object : ClickableSpan() {
        override fun onClick(widget: View) {
            onClick.invoke(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color ?: ds.linkColor
            ds.isUnderlineText = underline
        }
    }
    val start = length
    append(text)
    setSpan(clickableSpan, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

fun String?.getMimeType(): String? {
    if (isNullOrBlank()) {
        return null
    }
    // Strip fragment and query, then take the extension of the last path segment
    val extension = this
            .substringBeforeLast('#')
            .substringBeforeLast('?')
            .substringAfterLast('/')
            .substringAfterLast('.', "")
    return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
}

/**
 * Rejects null, empty text and the literal word null in any case with surrounding spaces, such as
 * " NULL ". Blank text like "  " still counts as valid.
 */
val String?.isValidText: Boolean
    get() {
        return !isNullOrEmpty() && !trim().equals("null", true)
    }

fun String.escapeUrlChars(): String {
    return replace(" ", "%20")
            .replace("|", "%7C")
}

fun String?.removeSpaces(): String? {
    return this?.replace(" ", "")
}

val String.withUserId: String
    get() = "${this}_${Config.instance.userId}"

/**
 * An unknown charset name falls back to the one-argument decoder, which uses the platform default
 * charset. Malformed escapes such as "%zz" throw IllegalArgumentException, which is not caught
 * here.
 */
fun String.decodeUrl(charsetName: String = "UTF-8"): String {
    return try {
        URLDecoder.decode(this, charsetName)
    } catch (e: UnsupportedEncodingException) {
        URLDecoder.decode(this).orEmpty()
    }
}

/**
 * URLEncoder form-encodes, so a space becomes "+" rather than the "%20" that escapeUrlChars
 * produces.
 */
fun String.encodeUrl(charsetName: String = "UTF-8"): String {
    return try {
        URLEncoder.encode(this, charsetName)
    } catch (e: UnsupportedEncodingException) {
        URLEncoder.encode(this).orEmpty()
    }
}

/**
 * Returns null for null input and for text that is not valid Base64, because the decode exception
 * is caught. It also returns null when BitmapFactory cannot read the bytes as an image.
 */
fun decodeBase64Bitmap(base64: String?): Bitmap? {
    return try {
        base64?.let {
            val byteArray = Base64.decode(it, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
        }
    } catch (e: Exception) {
        null
    }
}

fun SpannableStringBuilder.appendTypefaceSpan(
        family: String?,
        builderAction: SpannableStringBuilder.() -> Unit
): SpannableStringBuilder {
    val span = TypefaceSpan(family)
    val start = length
    builderAction()
    setSpan(span, start, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    return this
}

fun copyToClipboard(s: String?, showToast: Boolean = true): Boolean {
    val application = ApplicationHelper.application
    return ContextCompat.getSystemService(application, ClipboardManager::class.java)?.let {
        it.setPrimaryClip(ClipData.newPlainText(null, s))
        if (showToast) {
            application.showToastResId(R.string.copy_success)
        }
        true
    } ?: false
}

// A space is inserted between prefix and text only when withoutSpace is false
fun String.prependCurrency(withoutSpace: Boolean = true): String {
    return "${Config.instance.rsPrefix}${if (withoutSpace) "" else " "}$this"
}

fun String?.orDefault(defValue: String = DEFAULT_SEPARATOR): String {
    return this ?: defValue
}

val String?.file: File?
    get() = if (isNullOrEmpty()) null else File(this)

val String?.encodeUtf8: String
    get() {
        // Null gives an empty string without touching ByteCodec. Otherwise the UTF-8 bytes pass
        // through ByteCodec.md5 and then bytesToString, and any exception also yields an empty
        // string.
        if (this == null) return ""
        return try {
            ByteCodec.bytesToString(ByteCodec.md5(toByteArray(Charsets.UTF_8)))
        } catch (e: Exception) {
            ""
        }
    }

// Function forms of the helpers above

@JvmName("formatNumberOf")
fun Number?.formatNumber(): String = formatNumber

/**
 * Distinct JVM names stop this function and the extension above from both compiling to a static
 * formatNumber(Number) and clashing.
 */
@JvmName("formatNumberText")
fun formatNumber(number: Number?): String = number.formatNumber

@JvmName("formatBigDecimalOf")
fun String?.formatBigDecimal(): String = formatBigDecimal

@JvmName("isHttpUrlOf")
fun String?.isHttpUrl(): Boolean = isHttpUrl

@JvmName("parseHtmlOf")
fun parseHtml(text: String?): CharSequence = text.parseHtml()

/** Makes a whole page of an HTML fragment, sized to the screen */
fun String.toHtmlContent(): String =
    if (contains("<html", ignoreCase = true)) this
    else "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head><body>$this</body></html>"
