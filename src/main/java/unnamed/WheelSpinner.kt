/*
 * WheelSpinner plays a five-second RotateAnimation about the view's centre, easing out so the
 * wheel slows to a halt, and reports start and end through the optional listener. Its only state
 * is the last target angle, which is where the next spin starts.
 */
package unnamed

import android.view.View
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation

/** Turns a prize wheel to an angle, slowing to a stop, and tells [listener] when it starts and ends */
class WheelSpinner(private val listener: WheelSpinListener?) {

    interface WheelSpinListener {
        fun onSpinStart(anim: Animation)
        fun onSpinEnd(anim: Animation)
    }

    /** Where the last spin left the wheel, in degrees */
    private var angle = 0

    /** Turns [view] from where it stands to [toAngle] degrees (more than a full turn spins it round) */
    fun startSpin(view: View, toAngle: Int) {
        // The start is reduced mod 360. After a spin to 1800, a spin to 2000 turns from 0 to 2000,
        // which is five and a half turns forward, not 200 degrees from 1800.
        val spin = RotateAnimation(
            (angle % 360).toFloat(), toAngle.toFloat(),
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        angle = toAngle
        spin.duration = SPIN_MILLIS
        // fillAfter keeps the wheel drawn at its final angle once the animation ends.
        spin.fillAfter = true
        spin.interpolator = DecelerateInterpolator()
        spin.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                listener?.onSpinStart(animation)
            }

            override fun onAnimationEnd(animation: Animation) {
                listener?.onSpinEnd(animation)
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        view.startAnimation(spin)
    }

    companion object {
        private const val SPIN_MILLIS = 5000L
    }
}
