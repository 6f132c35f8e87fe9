/*
 * A theme wrapper for `BaseActivity` that overwrites any override configuration with the wrapped
 * context's configuration.
 */
package com.game.common.base

import android.content.Context
import android.content.res.Configuration
import androidx.appcompat.view.ContextThemeWrapper

class LanguageContextWrapper(private val context: Context, resid: Int) : ContextThemeWrapper(context, resid) {
    // Carries the language-wrapped context's configuration into the override configuration
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // `setTo` replaces every field the caller set, while a null override passes through
        // unchanged.
        overrideConfiguration?.setTo(context.resources.configuration)
        super.applyOverrideConfiguration(overrideConfiguration)
    }
}
