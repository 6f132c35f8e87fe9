/*
 * Defines integer codes for horizontal (0) and vertical (1) game orientation. The annotation is
 * kept in source only.
 */
package com.game.fortune.utils

@Retention(AnnotationRetention.SOURCE)
annotation class GameOrientation {
    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
    }
}
