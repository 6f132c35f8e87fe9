/*
 * Integer codes for the account a transaction record belongs to.
 */
package com.game.fortune.transaction

@Retention(AnnotationRetention.SOURCE)
annotation class AccountType {
    companion object {
        const val ALL = 0
        const val RECHARGE = 1
        const val WINNING = 2
    }
}
