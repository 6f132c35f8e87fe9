/*
 * Extension wrappers around SoundPool calls that catch any Exception, print its stack trace and
 * continue, so no failure reaches the caller. Apart from playSound, every wrapper returns Unit;
 * the load wrappers do not pass on the sound ID that load returns. playSound returns the stream
 * ID, or 0 when the call throws.
 */
package unnamed

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.SoundPool

fun SoundPool.autoPause() {
    try {
        // This resolves to SoundPool's own member, because members take precedence over
        // extensions, so the call does not recurse.
        this.autoPause()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.autoResume() {
    try {
        this.autoResume()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.loadResource(context: Context, resId: Int, priority: Int) {
    try {
        this.load(context, resId, priority)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.loadAssetFd(afd: AssetFileDescriptor, priority: Int) {
    try {
        this.load(afd, priority)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.loadFromPath(path: String, priority: Int) {
    try {
        this.load(path, priority)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.pauseStream(streamId: Int) {
    try {
        this.pause(streamId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The defaults mean full volume on both channels, priority 0, no looping and normal playback rate.
 */
fun SoundPool.playSound(soundId: Int, leftVolume: Float = 1f, rightVolume: Float = 1f,
                        priority: Int = 0, loop: Int = 0, rate: Float = 1f): Int {
    return try {
        this.play(soundId, leftVolume, rightVolume, priority, loop, rate)
    } catch (e: Exception) {
        e.printStackTrace()
        // 0 matches the value SoundPool.play itself returns on failure, so callers can test a
        // single value for both cases.
        0
    }
}

fun SoundPool.release() {
    try {
        // This calls the member release, not this extension, and frees the pool's native
        // resources.
        this.release()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.resumeStream(streamId: Int) {
    try {
        this.resume(streamId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun SoundPool.stopStream(streamId: Int) {
    try {
        this.stop(streamId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
