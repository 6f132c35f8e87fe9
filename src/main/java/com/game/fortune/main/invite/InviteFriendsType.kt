/*
 * Holds source-retained int constants that mark a friend as direct or indirect. With @IntDef, lint
 * checks that annotated Int parameters take only these values.
 */
package com.game.fortune.main.invite

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.SOURCE)
@IntDef(InviteFriendsType.DIRECT, InviteFriendsType.INDIRECT)
annotation class InviteFriendsType {
    companion object {
        const val DIRECT = 0//直接好友
        const val INDIRECT = 1//间接好友
    }
}
