/*
 * Decides whether the app runs on an emulator by OR-ing independent heuristics over build strings,
 * supported ABIs, /proc/cpuinfo, a kernel system property, and the presence of a light sensor, a
 * SIM operator name and Bluetooth. Each check is a public function with no shared state, so
 * callers can also run any one alone. The CPU check goes through ShellExecutor and starts a shell
 * process, so it costs more than the others.
 */
package com.game.common.utils

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Build
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import unnamed.SystemProperties

object EmulatorDetector {
    fun isEmulator(context: Context): Boolean {
        // Because || short-circuits, the order decides which checks run: a device matched by a
        // build string never reaches the shell-based CPU read or the system service lookups.
        return (
            hasQemuProperty()
                    || isEmulatorBuild()
                    || supportsX86Abi()
                    || hasX86Cpu()
                    || hasQemuProperty()
                    || hasNoLightSensor(context)
                    || isAndroidSimOperator(context)
                    || lacksBluetooth(context)
        )
    }

    fun lacksBluetooth(context: Context): Boolean {
        return !context.packageManager
            .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)
    }

    fun isEmulatorBuild(): Boolean {
        val fingerprint = Build.FINGERPRINT
        // Every test is a substring match. The fingerprint tests after the first are
        // case-insensitive, but the MODEL, MANUFACTURER, DEVICE and PRODUCT tests are
        // case-sensitive, so a model containing "emulator" in lower case does not match the
        // "Emulator" test.
        return (fingerprint.startsWith("generic")
                || fingerprint.lowercase()
            .contains("vbox")
                || fingerprint.lowercase().contains("test-keys")
                || fingerprint.lowercase().contains("android_x86")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("unknown")
                || Build.MANUFACTURER.contains("Genymotion")
                || Build.DEVICE.contains("generic")
                || Build.PRODUCT.contains("google_sdk"))
    }

    fun isAndroidSimOperator(context: Context): Boolean {
        val telephonyManager = ContextCompat.getSystemService(
            context, TelephonyManager::class.java
        )
        // A missing telephony service counts as a real device, so this heuristic returns true only
        // on a positive match.
        return if (telephonyManager == null) {
            false
        } else {
            // A null operator name turns the ?. chain into null, which is not equal to "android",
            // so the result is false.
            telephonyManager.simOperatorName
                ?.lowercase() == "android"
        }
    }

    fun hasNoLightSensor(context: Context): Boolean {
        val sensorManager = ContextCompat.getSystemService(
            context, SensorManager::class.java
        )
        // A missing SensorManager counts as a real device. Only a present manager with no default
        // light sensor returns true.
        return if (sensorManager == null) {
            false
        } else {
            sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) == null
        }
    }

    fun hasX86Cpu(): Boolean {
        // Runs unprivileged through sh and captures output. If the exec fails, output stays null,
        // and the check below turns that into false.
        val commandResult = ShellExecutor.execute("cat /proc/cpuinfo", false)
        val result = commandResult.output?.lowercase()
        // Either vendor name may appear anywhere in the lowercased text. For example, "vendor_id :
        // GenuineIntel" becomes "genuineintel", which contains "intel".
        return !result.isNullOrEmpty()
                && (result.contains("intel") || result.contains("amd"))
    }

    fun supportsX86Abi(): Boolean {
        // contains on the array compares whole entries, so an entry "x86" matches but "x86_64"
        // alone does not.
        return Build.SUPPORTED_ABIS
            .contains("x86")
    }

    fun hasQemuProperty(): Boolean {
        // True only when the ro.kernel.qemu property reads exactly "1".
        return "1" == SystemProperties.get("ro.kernel.qemu")
    }
}
