/*
 * Plays the coin-mode screens' sounds through two platform objects set up by init: the
 * AudioManager's key click and one shared ToneGenerator for timed tones. Every play checks soundOn
 * first. A missing manager or generator turns a call into nothing. release frees the generator,
 * and a later init builds a new one.
 */
package unnamed

import android.app.Application
import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator

/**
 * The sound effects of the coin-mode screens, played with the platform's own sounds: a click for
 * buttons, a tone while a wheel spins, and one for a win or a loss. Nothing plays while the sound
 * switch is off ([setSoundOn]) or before [init].
 */
object SoundEffects {

    /**
     * A spin tone lasts up to three seconds unless onSpinStop ends it first.
     */
    private const val SPIN_TONE_MILLIS = 3000

    private const val RESULT_TONE_MILLIS = 400

    private var audioManager: AudioManager? = null

    private var tones: ToneGenerator? = null

    private var soundOn = true

    @JvmStatic
    fun init(app: Application) {
        audioManager = app.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        // Repeated init calls keep the existing generator, while the AudioManager is fetched again
        // each time.
        if (tones == null) {
            // Plays on the music stream at half of MAX_VOLUME, so the media volume governs the
            // tones.
            tones = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME / 2)
        }
    }

    @JvmStatic
    fun release() {
        tones?.release()
        // Cleared so that later tones are skipped until init runs again.
        tones = null
    }

    /** Turns the effects on or off; the sound switch of the settings hands its state here */
    @JvmStatic
    fun setSoundOn(on: Boolean) {
        soundOn = on
        // Cuts off a tone already playing, such as a long spin tone, when the sound is switched
        // off.
        if (!on) tones?.stopTone()
    }

    @JvmStatic
    fun onButtonClick() {
        if (soundOn) audioManager?.playSoundEffect(AudioManager.FX_KEY_CLICK)
    }

    @JvmStatic
    fun onSpinStart() = playTone(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, SPIN_TONE_MILLIS)

    @JvmStatic
    fun onSpinStop() {
        // Ends the spin tone before its three seconds run out.
        tones?.stopTone()
    }

    @JvmStatic
    fun onWin() = playTone(ToneGenerator.TONE_PROP_ACK, RESULT_TONE_MILLIS)

    @JvmStatic
    fun onLose() = playTone(ToneGenerator.TONE_PROP_NACK, RESULT_TONE_MILLIS)

    private fun playTone(tone: Int, millis: Int) {
        if (soundOn) tones?.startTone(tone, millis)
    }
}
