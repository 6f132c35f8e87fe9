/*
 * Runs with a French system locale. With nothing saved, the current language is English. A saved
 * "en" shows up in the wrapped context's configuration, and an unknown saved code again yields
 * English.
 */
package com.game.common.language

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "fr-rFR")
class LanguageManagerTest {

    /** The saved language wins over the system's; an unsupported one falls back to English. */
    @Test
    fun wrappedContextSpeaksTheSavedLanguage() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(Language.ENGLISH, LanguageManager.getCurrentLanguage(app))

        LanguageManager.saveLanguage(app, "en")
        val wrapped = LanguageManager.wrapContext(app)
        assertEquals("en", wrapped.resources.configuration.locales[0].language)

        LanguageManager.saveLanguage(app, "xx")
        assertEquals(Language.ENGLISH, LanguageManager.getCurrentLanguage(app))
    }
}
