/*
 * Wraps the standard-library tree walk so callers can choose a traversal order; both shortcuts go
 * through walk.
 */
package unnamed

import java.io.File
import kotlin.io.walk as stdlibWalk

fun File.walk(direction: FileWalkDirection = FileWalkDirection.TOP_DOWN): FileTreeWalk {
    return stdlibWalk(direction)
}

fun File.walkBottomUp(): FileTreeWalk {
    return walk(FileWalkDirection.BOTTOM_UP)
}

fun File.walkTopDown(): FileTreeWalk {
    return walk(FileWalkDirection.TOP_DOWN)
}
