/*
 * Keeps a Bluetooth scan model, a phone battery model and a screen model registered as receivers
 * while the service runs, alongside a main-looper handler built from those same three models. On
 * Android R and above it runs in the foreground with a low-importance notification whose tap opens
 * this app's channel notification settings. The companion holds one static instance: startService
 * either launches the service or asks the running one to begin a Bluetooth scan. stopService stops
 * it only when FourItemWidget reports no widget, and onDestroy undoes onCreate's registrations and
 * cancels the notification.
 */
package com.test.airpodspowertool

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.controller.ScanResultHandleHandler
import com.test.airpodspowertool.controller.dataModel.BtScanModel
import com.test.airpodspowertool.controller.dataModel.PhoneBatteryScanModel
import com.test.airpodspowertool.controller.dataModel.ScreenModel
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.util.LogUtil

class PowerWatcherService : Service() {
    /**
     * The lazy initializer reads btScan, batteryScan and screenScan, so the first access to
     * workHandler creates all three models before the handler, whatever the declaration order.
     */
    private val workHandler: ScanResultHandleHandler by lazy { ScanResultHandleHandler(applicationContext, btScan, batteryScan, screenScan, Looper.getMainLooper()) }
    private val btScan: BtScanModel by lazy { BtScanModel(applicationContext) }
    private val batteryScan: PhoneBatteryScanModel by lazy { PhoneBatteryScanModel(applicationContext) }
    private val screenScan: ScreenModel by lazy { ScreenModel(applicationContext) }

    override fun onCreate() {
        super.onCreate()
        LogUtil.e("WatchService create")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Id 101 is the one cancelled in onDestroy; this runs on the same versions where
            // startService uses startForegroundService.
            startForeground(101, createBackgroundNotification())
        }
        // Goes through the companion setter, which calls stopSelf on any previously stored service
        // before storing this one.
        instance = this
        workHandler.init()
        btScan.registerReceiver()
        screenScan.registerReceiver()
        batteryScan.registerReceiver()
    }

    fun startScan() {
        btScan.requestStartBtScan()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The test flag is re-read from private preferences on each start command; with
        // START_STICKY the system may recreate the service after killing it, passing a null
        // intent.
        isUseTestFunction = getSharedPreferences(SP_NAME, MODE_PRIVATE).getBoolean(SP_KEY_TEST, false)
        return START_STICKY
    }

    override fun onDestroy() {
        LogUtil.e("WatchService destroyed")
        // With instance cleared, the next startService launches a new service instead of calling
        // startScan on this one.
        instance = null
        btScan.requestStopBtScan()
        // A null token removes every pending callback and message on the handler.
        workHandler.removeCallbacksAndMessages(null)
        btScan.unregisterReceiver()
        screenScan.unregisterReceiver()
        batteryScan.unregisterReceiver()
        RemoteViewController.getInstance(this).exit()
        try {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).cancel(101)
        } catch (ignored: Throwable) {
        }
        super.onDestroy()
    }

    private fun createBackgroundNotification(): Notification {
        val channelId = "FOREGROUND_ID"
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // Recreating a channel with an existing id does not reset settings the user changed on it.
        notificationManager.createNotificationChannel(NotificationChannel(channelId,
            "Background Notification",
            NotificationManager.IMPORTANCE_LOW))
        return Notification.Builder(this, channelId)
            .setContentTitle("Running in the background")
            .setContentText("Click to open notification settings")
            .setContentIntent(PendingIntent.getActivity(this, 1110, Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // The package and channel extras make the settings screen open on this app's
                // FOREGROUND_ID channel.
                putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }, 0)).build()
    }

    companion object {
        const val SP_NAME = "AirPodsPwerServiceName"
        const val SP_KEY_TEST = "isUseTestFunction"
        const val SCAN_TIMEOUT = 10000L
        /**
         * Read as nanoseconds, 10,000,000,000 equals 10 seconds.
         */
        const val RECENT_BEACONS_MAX_T_NS = 10000000000L
        var lastSeenConnected = 0L
        var isUseTestFunction = false

        // Replacing the instance stops the previously held service first.
        @Volatile
        private var instance: PowerWatcherService? = null
            set(value) {
                // A failing stopSelf is only logged, so the new value is still stored.
                try {
                    field?.stopSelf()
                } catch (t: Throwable) {
                    t.printStackTrace()
                }
                field = value
            }

        /**
         * Synchronized on the companion, so startService and stopService never interleave.
         */
        @Synchronized
        fun startService(ctx: Context) {
            try {
                // A local copy gives the null check and the startScan call the same value of the
                // volatile field.
                val instance = instance
                if (null == instance) {
                    ctx.applicationContext.run {
                        val intent = Intent(ctx, PowerWatcherService::class.java)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            startForegroundService(intent)
                        } else {
                            startService(intent)
                        }
                        fixMIUIBugs(ctx)
                        LogUtil.e("Create and start service")
                    }
                } else {
                    instance.startScan()
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        @Synchronized
        fun stopService(ctx: Context) {
            try {
                // While FourItemWidget reports a widget, the service is left running.
                if (!FourItemWidget.hasWidget(ctx)) {
                    instance?.stopSelf()
                    // Both stops are issued: stopSelf on the held instance and stopService by
                    // intent.
                    ctx.stopService(Intent(ctx, PowerWatcherService::class.java))
                    LogUtil.e("Stop and distory service")
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }

        private fun fixMIUIBugs(ctx: Context) {
            try {
                // Reads the system property by reflection; a non-empty MIUI version code leads to
                // opening and closing the private file miuiwarn, and a missing file only prints a
                // stack trace.
                @SuppressLint("PrivateApi") val c = Class.forName("android.os.SystemProperties")
                @SuppressLint("DiscouragedPrivateApi") val p = c.getMethod("get", String::class.java)
                @SuppressLint("PrivateApi") val miuiCode = p.invoke(c, "ro.miui.ui.version.code") as String
                if (miuiCode.isNotEmpty()) {
                    try {
                        val s = ctx.openFileInput("miuiwarn")
                        s.close()
                    } catch (t: Throwable) {
                        t.printStackTrace()
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
