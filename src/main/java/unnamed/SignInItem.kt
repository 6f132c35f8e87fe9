package unnamed

/**
 * A day of the sign-in: state 1 can be signed today, 0 is signed; everyDayMoney is an amount or
 * the name of a gift.
 */
open class SignInItem(
    open val state: Int = 0,
    open val everyDayTitle: String? = null,
    open val everyDayMoney: String? = null,
    open val last: Boolean = false,
)
