/*
 * A source-retained IntDef that limits annotated Ints to the VERTICAL (1) or HORIZONTAL (0)
 * constants.
 */
package com.game.common.widget

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention.SOURCE

@IntDef(
    GradientOrientation.VERTICAL,
    GradientOrientation.HORIZONTAL
)
@Retention(SOURCE)
annotation class GradientOrientation {
    companion object {
        const val VERTICAL: Int = 0x01
        const val HORIZONTAL: Int = 0x00
    }
}
