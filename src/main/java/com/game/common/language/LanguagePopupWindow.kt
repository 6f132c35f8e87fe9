/*
 * A popup window that lists every Language in a RecyclerView and marks the current one. Choosing a
 * different language saves it, applies it, updates the background task launcher when an access
 * token exists, and logs an analytics event. Instances come from create(). The size setters then
 * chain, and can only run after init has built the adapter. The current language is read once, at
 * construction.
 */
package com.game.common.language

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow

import androidx.recyclerview.widget.RecyclerView

import com.game.common.AppsFlyerHelper
import com.game.common.R
import com.game.common.config.Config
import com.game.common.extension.showToast

import unnamed.BackgroundTaskLauncher
import unnamed.LanguageAdapter

@SuppressLint("InflateParams", "PrivateResource")
class LanguagePopupWindow private constructor(private val context: Context) : PopupWindow(context) {
    /**
     * The current language is captured at creation. selectedLanguage holds the last value reported
     * by the adapter.
     */
    private var currentLanguage: Language? = null
    private var selectedLanguage: Language? = null
    private lateinit var languageAdapter: LanguageAdapter

    init {
        this.contentView = initContentView()
        initPopupWindow()
    }

    private fun initContentView(): View {
        currentLanguage = LanguageManager.getCurrentLanguage(context)
        val listAllLanguages = LanguageManager.getAllLanguages().map {
            // Setting selected mutates the shared enum constants, so every holder of these values
            // sees the flags set here.
            it.apply {
                selected = it.language == currentLanguage?.language
            }
        }
        languageAdapter = LanguageAdapter(listAllLanguages) {
            selectLanguage(it)
        }

        val view = LayoutInflater.from(context).inflate(R.layout.layout_pop_language, null)
        val languageList = view.findViewById<RecyclerView>(R.id.language_list)
        languageList.adapter = languageAdapter
        languageAdapter.selectLanguage(currentLanguage)
        return view
    }

    private fun initPopupWindow() {
        isFocusable = true
        isOutsideTouchable = true
        animationStyle = R.style.PopupWindowStyle
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setItemHeight(itemHeight: Int): LanguagePopupWindow {
        languageAdapter.setItemHeight(itemHeight)
        return this
    }

    fun setWindowHeight(windowHeight: Int): LanguagePopupWindow {
        this.height = windowHeight
        return this
    }

    fun setWindowWidth(windowWidth: Int): LanguagePopupWindow {
        this.width = windowWidth
        return this
    }

    private fun selectLanguage(language: Language?) {
        selectedLanguage = language
        // A null pick shows a hint and keeps the popup open.
        if (language == null) {
            context.showToast(context.getString(R.string.language_select_tips))
        } else {
            dismiss()
            // Picking the already current language only dismisses the popup.
            if (currentLanguage != selectedLanguage) {
                switchLanguage(selectedLanguage!!)
            }
        }
    }

    private fun switchLanguage(language: Language) {
        // Saving comes first, so getCurrentLanguage returns the new code when applyLanguage's
        // event is handled.
        LanguageManager.saveLanguage(context, language.language)
        LanguageManager.applyLanguage(context, language.language)
        // The background update runs only when an access token is present.
        if (Config.instance.hasAccessToken()) {
            BackgroundTaskLauncher.updateLanguage(language.language)
        }
        AppsFlyerHelper.logEvent("switch_language",
            mapOf("language" to language.language))
    }

    companion object {
        fun create(context: Context): LanguagePopupWindow {
            return LanguagePopupWindow(context)
        }
    }
}
