/*
 * Reads a device identifier in one of two ways. getDeviceIdentifier asks the telephony service and
 * throws whenever that yields no id; callers must first hold the permission that
 * getRequiredPermissions lists. getMd5Identifier needs no permission: it hashes the Android id
 * together with the build names into one string.
 */
package com.game.common.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import unnamed.ByteCodec

/**
 * Identifiers of the device: the phone's own (IMEI), which needs [getRequiredPermissions], and a
 * digest of the Android id and the build's names for when that cannot be read.
 */
object DeviceIdentifier {

    fun getRequiredPermissions(): List<String> = listOf(Manifest.permission.READ_PHONE_STATE)

    /**
     * Throws when the phone id cannot be read: no telephony, no permission, or a release that
     * keeps it from apps.
     */
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getDeviceIdentifier(context: Context): String {
        val telephony = ContextCompat.getSystemService(context, TelephonyManager::class.java)
            ?: throw IllegalStateException("The device has no telephony service.")
        // From O on, imei takes the place of the deprecated deviceId. Either call may return null,
        // and the check below turns null into an exception.
        @Suppress("DEPRECATION")
        val id = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) telephony.imei else telephony.deviceId
        if (id.isNullOrEmpty()) throw IllegalStateException("The device reports no phone id.")
        return id
    }

    @SuppressLint("HardwareIds")
    fun getMd5Identifier(context: Context): String {
        // A missing Android id becomes empty, so the digest then rests on the build names alone
        // and is the same for devices whose build names all match.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val source = androidId + Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT
        // The source is encoded as UTF-8, so the digest input does not depend on the platform's
        // default charset.
        return ByteCodec.bytesToString(ByteCodec.md5(source.toByteArray(Charsets.UTF_8)))
    }
}
