/*
 * Plain Double arithmetic: 100 at rate 0.2 gives a bonus of 20 and a total of 120.
 */
package unnamed

object MoneyUtils {
    /** The bonus of [money] at [rate] (a fraction: 0.2 is 20%) */
    fun bonusAmount(money: Double, rate: Double): Double = money * rate

    fun totalAmount(money: Double, bonus: Double): Double = money + bonus
}
