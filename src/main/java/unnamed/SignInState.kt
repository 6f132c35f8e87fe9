/*
 * One day's sign-in bonus with a mutable status: NOT_SIGN, SIGNED or DISABLE_SIGN.
 */
package unnamed

data class SignInState(val day: Int, val bonus: Int, var state: Int, val last: Boolean ) {
    companion object {
        const val NOT_SIGN = 0
        const val SIGNED = 1
        const val DISABLE_SIGN = 2
    }
}
