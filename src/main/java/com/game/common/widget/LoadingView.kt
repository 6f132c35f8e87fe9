/*
 * Draws a loading spinner of five circles that each rotate about the view's center by their own
 * angle. onLayout builds the gradient paint and the circle paths once. onDraw draws each path
 * rotated, advances all angles by one step and schedules the next frame. Motion uses
 * constant-acceleration formulas with a fixed time step per frame, so the animation speed follows
 * the frame rate, not the clock.
 */
package com.game.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    @JvmField
    var paint: Paint? = null

    @JvmField
    var gradient: RadialGradient? = null

    @JvmField
    val arcCount = 5

    @JvmField
    val arcPaths = arrayOfNulls<Path>(arcCount)

    @JvmField
    val speedUpTimes = FloatArray(arcCount)
    @JvmField
    val slowDownTimes = FloatArray(arcCount)

    @JvmField
    val peakAngles = DoubleArray(arcCount)
    @JvmField
    val angles = DoubleArray(arcCount)

    init {
        initPaint()
    }

    /**
     * This is distance under constant acceleration, s = v·t + a·t²/2; for example, v = 0, a = 98
     * and t = 1 gives 49.
     */
    fun computeOffset(speed: Double, acceleration: Float, moveTime: Float): Double {
        return speed * moveTime + acceleration * moveTime * moveTime / 2
    }

    // Each circle starts once the previous one has turned far enough; it speeds up
    // until 180 degrees, then slows down until 360, and all restart after the last one.
    fun updateAngles() {
        for (index in angles.indices) {
            // Staggering means circle i waits until circle i-1 has reached 12 - 2i degrees: circle
            // 1 waits for 10, circle 2 for 8 and circle 4 for 4.
            if (index != 0 && angles[index - 1] < (12 - (index shl 1))) continue
            // A finished circle is pinned at 360 and waits; all circles restart together only once
            // the last circle reaches 360.
            if (angles[index] >= 360) {
                angles[index] = 360.0
                if (index == arcPaths.size - 1) {
                    resetAngles()
                }
                continue
            }
            // The speed-up phase gives an angle of 49·t², with t growing by 0.06 per frame; the
            // angle passes 180 near t = 1.92, after about 32 frames, and that angle is saved as
            // the peak.
            if (angles[index] <= 180) {
                angles[index] = computeOffset(0.0, 98F, speedUpTimes[index])
                speedUpTimes[index] = speedUpTimes[index] + 0.06F
                if (angles[index] > 180) {
                    slowDownTimes[index] = slowDownTimes[index] + 0.06F
                    peakAngles[index] = angles[index]
                }
            } else {
                // The slow-down phase starts from the peak with initial speed 98 times the
                // speed-up time, which has already moved one step past the peak, and decelerates
                // at 98.
                angles[index] =
                    peakAngles[index] + computeOffset((speedUpTimes[index] * 98F).toDouble(), -98F, slowDownTimes[index])
                slowDownTimes[index] = slowDownTimes[index] + 0.06F
            }
        }
    }

    fun initPaint() {
        paint = Paint()
        paint!!.isAntiAlias = true
    }

    fun resetAngles() {
        for (index in angles.indices) {
            speedUpTimes[index] = 0F
            slowDownTimes[index] = 0F
            angles[index] = 0.0
            peakAngles[index] = 0.0
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        for (index in arcPaths.indices) {
            canvas.save()
            // The rotation pivot is (width/2, width/2), which is the center when the view is
            // square.
            canvas.rotate(angles[index].toFloat(), (width shr 1).toFloat(), (width shr 1).toFloat())
            canvas.drawPath(arcPaths[index]!!, paint!!)
            canvas.restore()
        }
        updateAngles()
        // Every draw schedules another redraw after 5 ms, so the animation keeps running for as
        // long as the view is drawn.
        postInvalidateDelayed(5)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The radius shrinks by one gap per circle; for a width of 200, the base radius is 25 and
        // the gap is 5, giving radii of 25, 20, 15, 10 and 5.
        val intervalGap = (width shr 3) / arcCount
        // The gradient is built only on the first layout, so later size changes keep the first
        // size's gradient.
        if (gradient == null) {
            val colors = intArrayOf(Color.parseColor("#5E88FF"), Color.parseColor("#799CFF"))
            gradient = RadialGradient(
                (width shr 1).toFloat(),
                (width shr 1).toFloat(),
                (width * 2F / 3).toFloat(), colors,
                null, Shader.TileMode.CLAMP
            )
            paint!!.shader = gradient
        }
        for (index in arcPaths.indices) {
            // The paths are likewise built only once; each circle sits at (width/2, width/8),
            // above the pivot, so rotating it makes it orbit the center.
            if (arcPaths[index] != null) break
            arcPaths[index] = Path()
            arcPaths[index]!!.addCircle(
                (width shr 1).toFloat(),
                (width shr 3).toFloat(),
                ((width shr 3) - index * intervalGap).toFloat(),
                Path.Direction.CW
            )
        }
    }
}
