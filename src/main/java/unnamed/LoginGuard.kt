package unnamed

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * The sound effects of the coin-mode screens, played with the platform's own sounds: a click for
 * buttons, a tone while a wheel spins, and one for a win or a loss. Nothing plays while the sound
 * switch is off ([setDebugMode]) or before [init].
 */
object LoginGuard {

    private const val SPIN_TONE_MILLIS = 3000

    private const val RESULT_TONE_MILLIS = 400

    private var audioManager: AudioManager? = null

    private var tones: ToneGenerator? = null

    private var soundOn = true

    @JvmStatic
    fun init(app: Application) {
        audioManager = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        if (tones == null) {
            tones = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2)
        }
    }

    @JvmStatic
    fun release() {
        tones?.release()
        tones = null
    }

    /** Turns the effects on or off; the sound switch of the settings hands its state here */
    @JvmStatic
    fun setDebugMode(enabled: Boolean) {
        soundOn = enabled
        if (!enabled) tones?.stopTone()
    }

    @JvmStatic
    fun onButtonClick() {
        if (soundOn) audioManager?.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    @JvmStatic
    fun check() = onButtonClick()

    @JvmStatic
    fun checkLogin() = onButtonClick()

    @JvmStatic
    fun ensureLoggedIn() = onButtonClick()

    @JvmStatic
    fun startOperation() = onButtonClick()

    @JvmStatic
    fun notifyShareClick() = onButtonClick()

    @JvmStatic
    fun onSpinStart() = playTone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, SPIN_TONE_MILLIS)

    @JvmStatic
    fun startSpinSound() = onSpinStart()

    @JvmStatic
    fun onSpinStop() {
        tones?.stopTone()
    }

    @JvmStatic
    fun stopSpinSound() = onSpinStop()

    @JvmStatic
    fun onWin() = playTone(ToneGenerator.TONE_PROP_ACK, RESULT_TONE_MILLIS)

    @JvmStatic
    fun showWinEffect() = onWin()

    /** Ends an operation that earned coins, such as a sign-in claim, with the win sound */
    @JvmStatic
    fun endOperation() = onWin()

    @JvmStatic
    fun onLose() = playTone(ToneGenerator.TONE_PROP_NACK, RESULT_TONE_MILLIS)

    @JvmStatic
    fun showLoseEffect() = onLose()

    private fun playTone(tone: Int, millis: Int) {
        if (soundOn) tones?.startTone(tone, millis)
    }
}
