/*
 * Coins live in the preferences: getCoins reads them on every call and answers 0 until they are
 * first set, and setCoins writes them asynchronously through edit. canDouble, avatar and nickname
 * are kept in memory only and reset with the process.
 */
package unnamed

import androidx.core.content.edit
import com.game.common.config.Config

/** The coins of the coin-mode games, kept in the app's preferences, and the player's avatar and name */
object CoinWallet {

    private const val KEY_COINS = "com.fortune.key.coins"

    /** Whether a win may be offered for doubling */
    @JvmField
    var canDouble = true

    @JvmStatic
    var avatar: String? = null

    var nickname: String? = null

    @JvmStatic
    fun getCoins(): Int = Config.instance.preferences.getInt(KEY_COINS, 0)

    @JvmStatic
    fun setCoins(coins: Int) = Config.instance.preferences.edit { putInt(KEY_COINS, coins) }
}
