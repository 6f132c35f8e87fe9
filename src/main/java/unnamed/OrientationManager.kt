/*
 * Tracks the device orientation as one of four angles and pushes changes to registered listeners.
 * initialize must run first, because it creates and enables the sensor listener; before that,
 * start or stop throws, since the lateinit field is unset. The sensor callback settles on a new
 * angle only when the tilt is near one of the four angles and the display rotation agrees. It then
 * calls dispatchOrientation, which stores the angle and notifies a snapshot of the listeners,
 * while updateOrientation sets the value from the configuration and notifies no one.
 */
package unnamed

import android.content.Context
import android.content.res.Configuration
import android.view.OrientationEventListener
import android.view.Surface
import android.view.WindowManager

object OrientationManager {

    /**
     * Last known angle, always one of the ROTATION_ constants below, and 0 until the first update.
     */
    private var orientation = ROTATION_0


    private lateinit var mOrientationEventListener: OrientationEventListener


    private val listeners = arrayListOf<OrientationListener>()


    fun initialize(context: Context) {


        mOrientationEventListener = ContextOrientationDetector(context)


        startListening()
    }


    fun updateOrientation(context: Context) {
        orientation =
            when (context.resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> ROTATION_0
                // Landscape is taken as 270, so this path never yields 90 or 180; any other value,
                // such as undefined, counts as 0.
                Configuration.ORIENTATION_LANDSCAPE -> ROTATION_270
                else -> ROTATION_0
            }
    }

    fun dispatchOrientation(orientation: Int) {
        this.orientation = orientation
        // A copy taken under the lock that guards add and remove, so a listener may come or go meanwhile
        synchronized(this) { listeners.toList() }.forEach { listener ->
            listener.onOrientationChanged(orientation)
        }
    }

    @Synchronized
    fun addListener(listener: OrientationListener) {
        listeners.add(listener)
        // The new listener hears the current angle at once, under the same lock, so it needs no
        // separate read.
        listener.onOrientationChanged(orientation)
    }

    @Synchronized
    fun removeListener(listener: OrientationListener) {
        listeners.remove(listener)
    }

    fun getCurrentOrientation(): Int = orientation

    fun startListening() = mOrientationEventListener.enable()

    fun stopListening() = mOrientationEventListener.disable()


    fun getDisplayRotation(context: Context): Int {
        @Suppress("DEPRECATION")
        return (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay?.rotation
            ?: Surface.ROTATION_0
    }

    interface OrientationListener {
        fun onOrientationChanged(orientation: Int)
    }

    private class ContextOrientationDetector(private val context: Context) :
        OrientationEventListener(context) {

        override fun onOrientationChanged(orientation: Int) {
            val rotate = getDisplayRotation(context)
            // Switch only near one of the four angles, and only once the display rotation agrees
            if (orientation > 340 || orientation < 20) {
                if (getCurrentOrientation() == ROTATION_0) {
                    return
                }

                if (rotate == Surface.ROTATION_0) {
                    dispatchOrientation(ROTATION_0)
                }
            } else if (71 <= orientation && orientation < 110) {
                if (getCurrentOrientation() == ROTATION_90) {
                    return
                }

                if (rotate == Surface.ROTATION_270) {
                    dispatchOrientation(ROTATION_90)
                }
            } else if (161 <= orientation && orientation < 200) {

                if (getCurrentOrientation() == ROTATION_180) {
                    return
                }

                if (rotate == Surface.ROTATION_180) {
                    dispatchOrientation(ROTATION_180)
                }
            } else if (251 <= orientation && orientation < 290) {

                if (getCurrentOrientation() == ROTATION_270) {
                    return
                }

                if (rotate == Surface.ROTATION_90) {
                    dispatchOrientation(ROTATION_270)
                }
            }
        }
    }

    /**
     * Angles in degrees for the stored orientation, unlike the Surface.ROTATION_ values, which run
     * from 0 to 3.
     */
    const val ROTATION_0 = 0
    const val ROTATION_90 = 90
    const val ROTATION_180 = 180
    const val ROTATION_270 = 270

}
