/*
 * A source-only annotation whose companion object holds the string ids for the game list tabs.
 */
package com.game.fortune.games

@Retention(AnnotationRetention.SOURCE)
annotation class GameTab {

    companion object {

        const val ALL = ""

        const val HOT = "1"

        const val RECENT = "2"

        const val FAVORITE = "3"

    }

}
