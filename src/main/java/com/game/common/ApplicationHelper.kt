/*
 * Holds the Application passed to init and shows a message dialog, either through a settable
 * DialogHandler or through a default CustomDialog that has a single yes button. init must run
 * before application, currentActivity, getApplication or getCurrentActivity are read, because the
 * lateinit property throws until it is set.
 */
package com.game.common

import android.app.Activity
import android.app.Application
import com.game.common.widget.CustomDialog
import unnamed.DialogHandler

object ApplicationHelper {

    lateinit var application: Application
        private set

    /**
     * Null whenever the stored application is not a BaseApplication.
     */
    val currentActivity: Activity?
        get() = (application as? BaseApplication)?.currentActivity

    /** Custom handler for [showMessage]; the default dialog is used when it is null */
    var dialogHandler: DialogHandler? = null

    @JvmName("requireApplication")
    fun getApplication(): Application = application

    @JvmName("findCurrentActivity")
    fun getCurrentActivity(): Activity? = currentActivity

    fun init(application: Application) {
        this.application = application
    }

    /** Show Unified Information Pop-ups */
    fun showMessage(activity: Activity, message: CharSequence) {
        val handler = dialogHandler
        if (handler != null) {
            handler.show(activity, message)
            return
        }
        CustomDialog.createBuilder(activity)
            .setMessage(message)
            .setPositiveButton(activity.getString(R.string.action_yes), null)
            .create()
            .show()
    }
}
