package com.game.common.base

import android.content.Context
import android.content.res.Configuration
import unnamed.ThemedContextWrapper

class LanguageContextWrapper(private val context: Context, resid: Int) : ThemedContextWrapper(context, resid) {
    // Carries the language-wrapped context's configuration into the override configuration
    override fun updateOverrideConfiguration(overrideConfiguration: Configuration?) {
        overrideConfiguration?.setTo(context.resources.configuration)
        super.updateOverrideConfiguration(overrideConfiguration)
    }
}
