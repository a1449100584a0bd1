/*
 * Reports which permissions and settings the app still lacks, and whether location is turned on.
 * checkAllPermissions ORs one distinct bit from each private check, so callers test each bit
 * separately. Background location is checked only from Android R, so below that bit 256 is never
 * set.
 */
package com.test.airpodspowertool.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.core.content.ContextCompat

class PermissionUtils {
    companion object {

        // Bit flags of missing permissions: 1 battery optimizations, 16 fine location, 256 background location
        fun checkAllPermissions(ctx: Context): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                checkBatteryOptimizations(ctx) or
                        checkFineLocation(ctx) or
                        checkBackgroundLocation(ctx)
            } else {
                checkBatteryOptimizations(ctx) or
                        checkFineLocation(ctx)
            }
        }

        fun isLocationEnabled(ctx: Context): Boolean {
            // This is a new method provided in API 28
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                lm.isLocationEnabled
            } else {
                // This is Deprecated in API 28
                var enabled = true
                try {
                    if (Settings.Secure.getInt(ctx.contentResolver, Settings.Secure.LOCATION_MODE)
                            == Settings.Secure.LOCATION_MODE_OFF) {
                        enabled = false
                    }
                } catch (e: Throwable) {
                }
                enabled
            }
        }

        private fun checkBatteryOptimizations(ctx: Context): Int {
            // Returns 1 only when the app is not exempt; any error, including a missing service,
            // is printed and reported as 0, the same as exempt.
            return try {
                val pm = ctx.getSystemService(PowerManager::class.java)
                val isIgnoring = pm!!.isIgnoringBatteryOptimizations(ctx.packageName)
                if (!isIgnoring) 1 else 0
            } catch (e: Throwable) {
                e.printStackTrace()
                0
            }

        }

        private fun checkFineLocation(ctx: Context): Int {
            // Granted gives 0; otherwise 16, which stays clear of the other checks' bits.
            return if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) 0 else 16
        }

        private fun checkBackgroundLocation(ctx: Context): Int {
            // Granted gives 0; otherwise 256. Example: both location checks failing while the
            // exemption is present gives 16 or 256 = 272.
            return if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) 0 else 256
        }
    }
}
