/*
 * hasAllPermissions stops at the first permission not granted and, as all does, answers true for
 * an empty collection.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Whether the app holds runtime permissions */
object PermissionHelper {
    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    fun hasAllPermissions(context: Context, permissions: Collection<String>): Boolean =
        permissions.all { hasPermission(context, it) }
}
