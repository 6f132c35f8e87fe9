/*
 * Defines the Int values for the player mode, and the source-only IntDef lets lint check that
 * values marked @PlayerType are NORMAL or AUDIT.
 */
package com.game.common.config

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention

/**
 * 玩家类型
 */
@Retention(AnnotationRetention.SOURCE)
@IntDef(PlayerType.NORMAL, PlayerType.AUDIT)
annotation class PlayerType {
    companion object {
        const val NORMAL = 0 // 普通模式
        const val AUDIT = 5 // 审核模式
    }
}
