/*
 * Shows a guide dialog sized by wrap-content params with two controls. The guide text dismisses
 * the dialog and then calls the optional consumer with null, while the close icon only dismisses
 * it. setConsumer returns the dialog, so it can be chained after create.
 */
package com.game.fortune.profile

import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.util.Consumer
import com.game.fortune.R
import unnamed.inflateLayout
import unnamed.setContentWithParams
import unnamed.throttleClick

class BindMobileDialog(
    context: Context
) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    /**
     * Set through setConsumer and null until then. With no consumer, a click on the guide text
     * only dismisses the dialog.
     */
    private var consumer: Consumer<Any>? = null

    companion object {

        fun create(context: Context): BindMobileDialog = BindMobileDialog(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = inflateLayout(R.layout.layout_bind_mobile_guide)
        view.findViewById<TextView>(R.id.bind_mobile_guide).setOnClickListener {
            it.throttleClick {
                dismiss()

                consumer?.accept(null)
            }
        }
        view.findViewById<ImageView>(R.id.bind_mobile_close).setOnClickListener {
            it.throttleClick { dismiss() }
        }

        setContentWithParams(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // The back press can cancel the dialog, but touches outside it cannot.
        setCancelable(true)
        setCanceledOnTouchOutside(false)
    }

    fun setConsumer(consumer: Consumer<Any>?): BindMobileDialog {
        this.consumer = consumer
        return this
    }
}
