/*
 * Groups small helpers used across the app. The text validators match against regexes from
 * AppSettings. loadAvatar passes the default avatar to loadImage, which builds a Glide request
 * using one drawable as placeholder, error and fallback, and logs failed loads. The last two
 * helpers strip a leading zero from phone-like strings and format a millisecond countdown.
 */
package com.game.fortune.utils

import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.game.fortune.R
import unnamed.AppSettings
import unnamed.AppLogger
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.Target

/**
 * Regex.matches needs the whole sequence to fit the pattern, so a valid address with extra text
 * around it fails.
 */
fun CharSequence.isValidEmail() = AppSettings.EMAIL_REGEX.matches(this)

fun CharSequence.isValidPassword() = AppSettings.PASSWORD_REGEX.matches(this)

fun CharSequence.isValidPhone() = AppSettings.PHONE_REGEX.matches(this)

fun CharSequence.isValidName() = AppSettings.NAME_REGEX.matches(this)

fun CharSequence.isValid03Phone() = AppSettings.PHONE_03_REGEX.matches(this)

fun ImageView.loadAvatar(
    url: String?,
    @DrawableRes placeholder: Int = R.drawable.ic_avatar_default,
    builder: RequestBuilder<Drawable>.() -> Unit = {}
) {
    loadImage(url, placeholder, builder)
}

fun ImageView.loadImage(url: String?, @DrawableRes placeholder: Int = 0,
                        builder: RequestBuilder<Drawable>.() -> Unit = {}) {

    val request = Glide.with(context).load(url)
        .placeholder(placeholder)
        .error(placeholder)
        .fallback(placeholder)

    // The caller's builder runs after the defaults, so it can override them, and before the
    // listener is added and the load starts.
    builder.invoke(request)

    request.addListener(object : RequestListener<Drawable> {

        override fun onLoadFailed(
            e: GlideException?, model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            AppLogger.tag("TAG").debug("The image $model load failed.\n$e")
            // Returning false lets Glide go on and show the error drawable in the view.
            return false
        }

        override fun onResourceReady(resource: Drawable, model: Any,
                                     target: Target<Drawable>?,
                                     dataSource: DataSource,
                                     isFirstResource: Boolean
        ) = false

    }).into(this)
}

// Drops the leading zero of an 11-character number.
fun String?.strip0(): String {
    // A null receiver gives "". For example, "01234567890" becomes "1234567890", while a
    // 10-character "0123456789" is returned unchanged.
    return if (this == null) "" else {
        if (length == 11 && startsWith("0"))
            substring(1) else this
    }
}

// Formats milliseconds as "HH:mm:ss", prefixed with the day count when at least one day is left.
fun Long.formatCountdown(): String {
    // Integer division drops the remainder milliseconds. Example: 90061000 becomes 90061 s, so
    // seconds=1, minutes=1 and 25 hours, giving "01D 01:01:01".
    var n = this / 1000
    var seconds = n % 60
    n /= 60
    var minutes = n % 60
    n /= 60

    // At this point n holds whole hours. For example, 3600000 ms is 1 hour, below 24, so the
    // result is "01:00:00" with no day part.
    return if (n / 24 > 0L) {
        String.format("%02dD %02d:%02d:%02d", n / 24, n % 24, minutes, seconds)
    } else {
        String.format("%02d:%02d:%02d", n % 24, minutes, seconds)
    }
}
