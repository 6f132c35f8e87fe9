/*
 * Picks the app language and pushes it into Android configurations. getCurrentLanguage reads the
 * code that saveLanguage stored in the "fortune_prefs" preferences, or falls back to the system
 * locale. wrapContext returns a context built for that locale. applyLanguage rewrites the
 * resources of a context and then of its Application, where it posts a switch-language event on
 * LiveEventBus. Every locale change also replaces the process-wide default locale. Save before
 * applying, so that later reads of the current language return the new choice.
 */
package com.game.common.language

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.LocaleList

import androidx.core.os.LocaleListCompat

import com.jeremyliao.liveeventbus.LiveEventBus

import java.util.Locale

import unnamed.AppSettings
import unnamed.AppLogger
import unnamed.BuildVersion
import unnamed.LocaleListSupport

object LanguageManager {
    const val TAG = "Language"
    const val KEY_LANGUAGE_NAME = "language_name"

    fun wrapContext(context: Context): Context {
        // The locale comes from the stored preference, or else the system locale, so a choice is
        // only reflected here once saveLanguage has run.
        val language = getCurrentLanguage(context)
        val locale = language.locale
        var configContext = context
        context.resources.configuration.let {
            val configuration = Configuration(it)
            // On Nougat and later, a new configuration context is returned and the caller's
            // resources are left unchanged. Below Nougat, the given context's resources are
            // updated in place and that same context is returned.
            if (BuildVersion.isAtLeastNougat()) {
                LocaleListSupport.ensureInitialized()
                val localeList = LocaleList(locale)
                LocaleList.setDefault(localeList)
                configuration.setLocales(localeList)
                configContext = context.createConfigurationContext(configuration)
            } else {
                Locale.setDefault(locale)
                configuration.setLocale(locale)
                context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
            }
        }
        return configContext
    }

    fun getCurrentLanguage(context: Context): Language {
        var choseLanguage = getPreferences(context).getString(KEY_LANGUAGE_NAME, null)
        // An empty stored string counts as unset. A system language with no matching enum entry,
        // such as "de", still resolves to ENGLISH through fromCode.
        if (choseLanguage.isNullOrEmpty()) {
            choseLanguage = getSystemLocale().language
        }
        return Language.fromCode(choseLanguage)
    }

    fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(
            "fortune_prefs",
            Context.MODE_PRIVATE
        )
    }

    fun saveLanguage(context: Context, language: String) {
        getPreferences(context).edit().apply {
            putString(KEY_LANGUAGE_NAME, language)
            apply()
        }
        AppLogger.tag(TAG).info("The language is $language")
    }

    /**
     * Re-applies the stored language to the application context, then posts the switch-language
     * event.
     */
    fun notifySwitchLanguage(context: Context) {
        val language = LanguageManager.getCurrentLanguage(context).language
        LanguageManager.applyLanguage(context.applicationContext, language)
        LiveEventBus.get<Any>("com.fortune.action.switch_language")
            .post("")
    }

    fun applyLanguage(context: Context, language: String) {
        AppSettings.language = language
        val locale = Language.fromCode(language).locale
        var resources = context.resources
        // This configuration is changed in place and then handed back to updateConfiguration.
        val configuration = resources.configuration
        configuration.setConfigLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
        AppLogger.tag(TAG).info("The current language is ${Language.fromCode(language).language}")
        // For an Activity or any other context, the call repeats with the application, so its
        // resources are updated too. The Application branch posts the switch-language event.
        when(context) {
            is Application -> {
                LiveEventBus.get<Any>("com.fortune.action.switch_language")
                    .post("")
            }
            is Activity -> {
                applyLanguage(context.application, language)
            }
            else -> {
                applyLanguage(context.applicationContext, language)
            }
        }
    }

    /**
     * Applies the same locale setup as wrapContext, including the process default, to an existing
     * configuration.
     */
    fun Configuration.setConfigLocale(locale: Locale) {
        if (BuildVersion.isAtLeastNougat()) {
            LocaleListSupport.ensureInitialized()
            val localeList = LocaleList(locale)
            LocaleList.setDefault(localeList)
            this.setLocales(localeList)
        } else {
            Locale.setDefault(locale)
            this.setLocale(locale)
        }
    }

    fun getSystemLocale(): Locale {
        // This takes the first entry of the default locale list. Because wrapContext and
        // setConfigLocale replace that list, the result can be the app's applied locale rather
        // than the device setting.
        return LocaleListCompat.getDefault()[0] ?: Locale.getDefault()
    }

    fun getAllLanguages(): List<Language> {
        // The order follows the enum declaration.
        return Language.values().toList()
    }
}
