/*
 * Main screen that starts the power watcher service, shows whether each needed permission or
 * exemption is in place, lets the user request missing ones, and holds a checkbox for the
 * service's test feature. The permission rows are lazy views whose click handlers are attached on
 * first access, in checkPermission. The checkbox state is loaded from shared preferences, mirrored
 * into a static flag on the service and saved again in onStop.
 */
package com.test.airpodspowertool.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.edit

import com.test.airpodspowertool.PowerWatcherService
import com.test.airpodspowertool.R
import com.test.airpodspowertool.util.PermissionUtils

import java.lang.reflect.Method

class MainActivity : AppCompatActivity() {

    /**
     * These lazy lookups must not run before setContentView; their first use is in onResume or
     * later, so the view exists by then.
     */
    private val tLocation: TextView by lazy {
        findViewById<TextView>(R.id.permissionLocation).apply {
            setOnClickListener {
                requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 101)
            }
        }
    }

    private val tBattery: TextView by lazy {
        findViewById<TextView>(R.id.permissionBattery).apply {
            setOnClickListener {
                // The exemption request is sent from M on, where the check runs; below M a tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        val intent = Intent(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                            data = Uri.parse("package:$packageName")
                        }
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private val tBackground: TextView by lazy {
        findViewById<TextView>(R.id.permissionBackground).apply {
            setOnClickListener {
                // Background location is requested only from Android R; below that a tap does
                // nothing and checkAllPermissions never flags it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    requestPermissions(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), 102)
                }
            }
        }
    }

    private val ckbx: CheckBox by lazy {
        findViewById<CheckBox>(R.id.ckbx).apply {
            // Starts from the saved value, false when nothing was saved yet.
            isChecked = getSharedPreferences(PowerWatcherService.SP_NAME, Context.MODE_PRIVATE)
                    .getBoolean(PowerWatcherService.SP_KEY_TEST, false)
            setOnClickListener {
                // The service flag changes on each tap, while saving to preferences waits until
                // onStop.
                PowerWatcherService.isUseTestFunction = isChecked
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.startBtn).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForegroundService(Intent(this, PowerWatcherService::class.java))
            } else {
                startService(Intent(this, PowerWatcherService::class.java))
            }

            fixMIUIBugs()
        }

        findViewById<Button>(R.id.checkPermission).setOnClickListener {
            checkPermission()
        }
        findViewById<TextView>(R.id.permissionOwnStart).apply {
            text = "建议开启自启动以保证响应及时"
            setTextColor(resources.getColor(R.color.ios_yellow))
        }
        // Touching ckbx here creates it, attaching its listener and copying the saved value into
        // the service flag before any tap.
        PowerWatcherService.isUseTestFunction = ckbx.isChecked
    }

    // On MIUI (non-empty ro.miui.ui.version.code) touch the private "miuiwarn" file
    private fun fixMIUIBugs() {
        try {
            // SystemProperties is hidden from the public SDK, so get is reached through
            // reflection, and invoke ignores the receiver for this static method. A missing class
            // or method, or a non-String result, lands in the outer catch and is only printed.
            val clz = Class.forName("android.os.SystemProperties")
            val get: Method = clz.getMethod("get", String::class.java)
            val miui = get.invoke(clz, "ro.miui.ui.version.code") as String
            if (miui.isNotEmpty()) {
                try {
                    applicationContext.openFileInput("miuiwarn").close()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun checkPermission() {
        // Each bit maps to one row: clear means pass in green, set means fail in red. Example: 17
        // is 1 or 16, so the tBattery and tLocation rows fail while tBackground passes.
        val permission = PermissionUtils.checkAllPermissions(this)
        if ((permission and 1) == 0) {
            tBattery.text = getString(R.string.permission_check_result, "省电策略", "通过")
            tBattery.setTextColor(getColor(R.color.ios_green))
        } else {
            tBattery.text = getString(R.string.permission_check_result, "省电策略", "不通过")
            tBattery.setTextColor(getColor(R.color.ios_red))
        }

        if ((permission and 16) == 0) {
            tLocation.text = getString(R.string.permission_check_result, "精确定位", "通过")
            tLocation.setTextColor(getColor(R.color.ios_green))
        } else {
            tLocation.text = getString(R.string.permission_check_result, "精确定位", "不通过")
            tLocation.setTextColor(getColor(R.color.ios_red))
        }

        if ((permission and 256) == 0) {
            tBackground.text = getString(R.string.permission_check_result, "后台定位", "通过")
            tBackground.setTextColor(getColor(R.color.ios_green))
        } else {
            tBackground.text = getString(R.string.permission_check_result, "后台定位", "不通过")
            tBackground.setTextColor(getColor(R.color.ios_red))
        }
    }

    override fun onResume() {
        super.onResume()
        // Rechecking here refreshes the rows after the user returns from a permission dialog or
        // the settings screen, and is the first access that wires the rows' click handlers.
        checkPermission()
    }

    override fun onStop() {
        super.onStop()
        // edit applies asynchronously by default; the saved value is what ckbx loads the next time
        // this activity is created.
        getSharedPreferences(PowerWatcherService.SP_NAME, Context.MODE_PRIVATE).edit {
            putBoolean(PowerWatcherService.SP_KEY_TEST, ckbx.isChecked)
        }
    }
}
