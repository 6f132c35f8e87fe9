/*
 * Plays one looping background track, which initPlayer creates asynchronously, under an enabled
 * flag that play, pause and setMusicEnabled all consult. A play request made before the player
 * exists is remembered in autoPlayPending. initPlayer carries it out once it has built the player,
 * provided music is still enabled at that point.
 */
package com.game.common

import android.content.Context
import android.media.MediaPlayer
import com.game.common.config.Config
import kotlinx.coroutines.launch
import unnamed.AppLogger

/**
 * Background music player singleton
 */
object MediaPlayerManager {

    private var mediaPlayer: MediaPlayer? = null
    private var autoPlayPending = false

    private var musicEnabled: Boolean = true

    var isMusicEnabled: Boolean
        get() = musicEnabled
        /**
         * Java callers see this setter as updateMusicEnabled, because its default name would clash
         * with the setMusicEnabled function.
         */
        @JvmName("updateMusicEnabled") set(value) = setMusicEnabled(value)

    /** Enable or disable the music, playing or pausing it accordingly */
    fun setMusicEnabled(enabled: Boolean) {
        musicEnabled = enabled
        if (enabled) {
            play()
        } else {
            pause()
        }
    }

    // init MediaPlayer
    fun initPlayer(context: Context) {
        Config.getInstance().getGlobalScope().launch {
            mediaPlayer = MediaPlayer.create(context, R.raw.music)
            mediaPlayer!!.isLooping = true
            // Only a request left by play is honored here; initPlayer on its own never starts
            // playback.
            if (autoPlayPending && musicEnabled) {
                autoPlayPending = false
                play()
            }
        }
    }

    /** play the music */
    fun play() {
        try {
            if (mediaPlayer == null) {
                // Set even when music is disabled; initPlayer checks musicEnabled again before
                // acting on it.
                autoPlayPending = true
                AppLogger.tag("TAG").info("The MediaPlayer auto play later.")
            } else if (!mediaPlayer!!.isPlaying && musicEnabled) {
                mediaPlayer!!.start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** resume playing */
    fun resumeIfEnabled() {
        // Unlike a direct call to play, this leaves no pending request behind when music is
        // disabled.
        if (musicEnabled) {
            play()
        }
    }

    /** pause the music */
    fun pause() {
        try {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** stop playing */
    private fun stop() {
        try {
            mediaPlayer?.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** release player */
    fun release() {
        try {
            mediaPlayer?.let { player ->
                if (player.isPlaying) {
                    stop()
                }

                player.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
