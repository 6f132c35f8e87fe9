package com.game.common

/**
 * The resource ids of com.game.common under the group names its code uses; each is the value
 * aapt gave the resource in [R].
 */
object ResourceIds {
    object style {
        const val CommonDialogStyle = R.style.CommonDialogStyle
    }

    object layout {
        const val layout_dialog_custom = R.layout.layout_dialog_custom
        const val layout_dialog_app_upgrade = R.layout.layout_dialog_app_upgrade
        const val layout_item_app_update_info = R.layout.layout_item_app_update_info
    }

    object id {
        const val dialog_custom_title = R.id.dialog_custom_title
        const val dialog_custom_message = R.id.dialog_custom_message
        const val dialog_custom_container = R.id.dialog_custom_container
        const val dialog_custom_close = R.id.dialog_custom_close
        const val dialog_custom_button_negative = R.id.dialog_custom_button_negative
        const val dialog_custom_button_positive = R.id.dialog_custom_button_positive
        const val dialog_upgrade_title = R.id.dialog_upgrade_title
        const val dialog_upgrade_infos = R.id.dialog_upgrade_infos
        const val dialog_upgrade_close = R.id.dialog_upgrade_close
        const val dialog_upgrade_button_negative = R.id.dialog_upgrade_button_negative
        const val dialog_upgrade_button_positive = R.id.dialog_upgrade_button_positive
        const val tv_app_update_info = R.id.tv_app_update_info
    }

    object dimen {
        const val actionBarSize = R.dimen.actionBarSize
    }

    object Color {
        const val windowBackground = R.color.windowBackground
    }

    object StringRes {
        const val copy_success = R.string.copy_success
    }

    object styleable {
        @JvmField
        val StrokeTextView: IntArray = R.styleable.StrokeTextView
        const val StrokeTextView_strokeColor = R.styleable.StrokeTextView_strokeColor
        const val StrokeTextView_strokeWidth = R.styleable.StrokeTextView_strokeWidth
    }
}
