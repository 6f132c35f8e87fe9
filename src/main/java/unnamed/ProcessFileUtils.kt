/*
 * Tries three sources in turn: Application.getProcessName from API 28, then the running process
 * whose pid matches, then /proc/<pid>/cmdline. It returns an empty string if the last one fails.
 */
package unnamed

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

/**
 * The name of the process this code runs in ("<package>" for the main one, "<package>:<name>"
 * for the others).
 */
object ProcessFileUtils {

    fun currentProcessName(context: Context): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName()
        }
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.let { return it.processName }
        return try {
            // cmdline ends in NUL bytes, which trimEnd strips before whitespace is trimmed.
            File("/proc/$pid/cmdline").readText().trimEnd('\u0000').trim()
        } catch (e: Exception) {
            ""
        }
    }
}
