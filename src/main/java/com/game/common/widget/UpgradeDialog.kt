/*
 * Builds an update prompt from a ForceUpdateInfo: the builder inflates the dialog layout, appends
 * the version name to the title, lists the release notes and wires three buttons. When the update
 * is forced, the close and negative buttons are hidden and cancelling is turned off. That leaves
 * only the positive button, which opens the URL without dismissing the dialog.
 */
package com.game.common.widget

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.game.common.R
import com.game.common.utils.Utility
import unnamed.BaseAdapter
import unnamed.ForceUpdateInfo
import unnamed.ViewHolder
import unnamed.inflateLayout
import unnamed.setSizePercent

class UpgradeDialog private constructor(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {

    companion object {
        fun newBuilder(context: Context) = UpgradeDialogBuilder(context)
    }

    class UpgradeDialogBuilder(val context: Context) {

        /**
         * lateinit, so calling create before setAppVersion throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var appVersion: ForceUpdateInfo

        fun setAppVersion(appVersion: ForceUpdateInfo) = apply {
            this.appVersion = appVersion
        }

        fun create(): UpgradeDialog {
            val upgradeDialog = UpgradeDialog(context, R.style.CommonDialogStyle)
            val container = upgradeDialog inflateLayout R.layout.layout_dialog_app_upgrade
            // A null or empty version name leaves the title unchanged; otherwise it is appended
            // after a space.
            appVersion.versionName.takeIf { !it.isNullOrEmpty() }?.apply {
                container.findViewById<TextView>(R.id.dialog_upgrade_title).append(" $this")
            }
            appVersion.content.takeIf { !it.isNullOrEmpty() }?.apply {
                // The notes are pipe-separated, so "Fix crash|New levels" shows two rows; empty
                // content leaves the list without an adapter.
                val infos = split("|")
                container.findViewById<RecyclerView>(R.id.dialog_upgrade_infos).adapter = UpgradeInfoAdapter(infos)
            }
            val dialogClose = container.findViewById<View>(R.id.dialog_upgrade_close)
            dialogClose.setOnClickListener { view -> onCloseClicked(upgradeDialog, view) }
            dialogClose.isVisible = !appVersion.isForce
            val dialogNegative = container.findViewById<TextView>(R.id.dialog_upgrade_button_negative)
            dialogNegative.setOnClickListener { view -> onNegativeClicked(upgradeDialog, view) }
            dialogNegative.isVisible = !appVersion.isForce
            // Opens the URL but leaves the dialog showing.
            container.findViewById<TextView>(R.id.dialog_upgrade_button_positive)
                    .setOnClickListener { view -> onPositiveClicked(this, view) }
            upgradeDialog.setSizePercent(container)
            upgradeDialog.setCancelable(!appVersion.isForce)
            // Outside touches never cancel the dialog, even when the update is optional.
            upgradeDialog.setCanceledOnTouchOutside(false)
            return upgradeDialog
        }

        private fun onCloseClicked(upgradeDialog: UpgradeDialog, view: View?) {
            upgradeDialog.dismiss()
        }

        private fun onNegativeClicked(upgradeDialog: UpgradeDialog, view: View?) {
            upgradeDialog.dismiss()
        }

        private fun onPositiveClicked(dialogBuilder: UpgradeDialogBuilder, view: View?) {
            Utility.openUrl(dialogBuilder.appVersion.url)
        }
    }

    class UpgradeInfoAdapter(infos: Collection<String>?)
        : BaseAdapter<String>(infos) {
        override fun getItemLayoutID(): Int = R.layout.layout_item_app_update_info
        override fun convert(holder: ViewHolder, data: String, position: Int) {
            holder.setText(R.id.tv_app_update_info, data)
        }

        /**
         * Every row reports itself as disabled.
         */
        override fun isEnabled(position: Int): Boolean = false
    }
}
