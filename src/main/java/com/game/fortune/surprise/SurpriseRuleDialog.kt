/*
 * Shows the surprise rules in a dialog sized by screen-width percentage. Both its action button
 * and its close button only dismiss it, and each tap is throttled.
 */
package com.game.fortune.surprise

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import com.game.fortune.R
import unnamed.inflateLayout
import unnamed.setWidthPercent
import unnamed.throttleClick

class SurpriseRuleDialog(context: Context) : AppCompatDialog(context, R.style.CommonDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val rootView = inflateLayout(R.layout.layout_dialog_surprise_rule)
        rootView.findViewById<View>(R.id.dialog_surprise_rule_action).setOnClickListener {
            it.throttleClick {
                dismiss()
            }
        }
        rootView.findViewById<View>(R.id.dialog_surprise_rule_close).setOnClickListener {
            it.throttleClick {
                dismiss()
            }
        }
        setWidthPercent(rootView)
        setCancelable(true)
        // Back can still cancel the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false)
    }
}
