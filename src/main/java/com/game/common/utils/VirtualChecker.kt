/*
 * Compares the app's files folder with the paths Android gives a package's own data (the legacy
 * path, per-user, or device-protected) and reports any other location as virtual.
 */
package com.game.common.utils

import android.content.Context

/**
 * Tells whether the app runs inside another app that hosts apps (a "virtual" space): then its
 * files do not sit in the data folder the system gives its package.
 */
object VirtualChecker {

    fun isVirtualEnvironment(context: Context): Boolean {
        // With no files folder the check answers false, treating the app as not virtual.
        val filesDir = context.filesDir?.absolutePath ?: return false
        // For package a.b under user 10, the pattern accepts /data/user/10/a.b/files. Regex.escape
        // keeps the dots of the package name literal.
        val ownDir = Regex("^/data/(data|user/\\d+|user_de/\\d+)/${Regex.escape(context.packageName)}/files$")
        return !ownDir.matches(filesDir)
    }
}
