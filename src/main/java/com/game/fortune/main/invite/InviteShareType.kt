/*
 * Holds source-retained string constants naming the share targets, and @StringDef lets lint check
 * annotated String values. InviteShareAdapter compares shareName against these constants.
 */
package com.game.fortune.main.invite

import androidx.annotation.StringDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
@StringDef(InviteShareType.WhatsApp, InviteShareType.Facebook, InviteShareType.Other, InviteShareType.Copy)
annotation class InviteShareType {
    companion object {
        const val WhatsApp = "whatsapp"     //WhatsApp
        const val Facebook = "facebook"     //Facebook
        const val Other = "other"           //其它
        const val Copy = "copy"             //复制
    }
}
