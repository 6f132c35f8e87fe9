/*
 * Lists the supported languages with their code, locale and display name, and maps a code string
 * to one of them.
 */
package com.game.common.language

import java.util.Locale

enum class Language(
    val language: String,
    val locale: Locale,
    val displayName: String,
    var selected: Boolean = false
) {
    ENGLISH("en", Locale("en", ""), "English", false),
    ;

    companion object {
        val default: Language
            get() = ENGLISH

        fun fromCode(code: String?): Language {
            // A null or unmatched code, such as "fr", falls back to ENGLISH.
            return values().firstOrNull { code == it.language } ?: default
        }

        fun isSupported(language: String): Boolean {
            return values().any { language == it.language }
        }
    }
}
