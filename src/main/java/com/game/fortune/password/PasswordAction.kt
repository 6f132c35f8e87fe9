package com.game.fortune.password

import kotlin.annotation.AnnotationRetention

/**
 * Source-only annotation marking int values as password actions, where reset is 1 and forgot is 2.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class PasswordAction {
    companion object {
        const val PASSWORD_RESET = 1
        const val PASSWORD_FORGOT = 2
    }
}
