/*
 * Shared helpers for the Robolectric tests: they reset statics, grant permissions, place widgets
 * and start the service with Bluetooth on. They also build beacons and feed them to the registered
 * scan callbacks, advance the main looper, and read widget output back.
 */
package com.test.airpodspowertool

import android.Manifest
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.view.View
import android.widget.FrameLayout
import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget
import android.widget.ImageView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

/** Clears the singletons that outlive a test, so that each test starts from a new process's state. */
fun resetStatics() {
    // The static fields are named by string and set through reflection, so renaming one in its
    // class makes every test fail here with NoSuchFieldException.
    listOf(RemoteViewController::class.java to "instance", PowerWatcherService::class.java to "instance",
        TwoItemWidget::class.java to "remoteViews", TwoItemWidget::class.java to "componentName",
        FourItemWidget::class.java to "remoteViews", FourItemWidget::class.java to "componentName")
        .forEach { (owner, name) -> owner.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    // Plain statics that BtScanModel reads: the test function is turned off, and with no earlier
    // sighting a timeout counts from the scan's start.
    PowerWatcherService.isUseTestFunction = false
    PowerWatcherService.lastSeenConnected = 0L
}

fun grantAll() {
    // Grants both location permissions and marks battery optimizations as ignored, the three
    // things MainActivity's permission lines show.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    shadowOf(app.getSystemService(PowerManager::class.java)).setIgnoringBatteryOptimizations(app.packageName, true)
}

fun placeWidget(provider: Class<out AppWidgetProvider>, layout: Int): Int =
    shadowOf(AppWidgetManager.getInstance(app)).createWidget(provider, layout)

val bluetoothAdapter get() = app.getSystemService(BluetoothManager::class.java).adapter

/** Starts the service as the system does, with Bluetooth on. */
fun startWatcher(): ServiceController<PowerWatcherService> {
    // Bluetooth is enabled first, since requestStartBtScan returns without scanning while the
    // adapter is off.
    shadowOf(bluetoothAdapter).setEnabled(true)
    return Robolectric.buildService(PowerWatcherService::class.java).create().startCommand(0, 1)
}

/**
 * The callbacks the shadow scanner holds; stopScan removes one, so an empty set means no scan is
 * running.
 */
fun scanCallbacks(): Set<ScanCallback> = shadowOf(bluetoothAdapter.bluetoothLeScanner).scanCallbacks

/**
 * Delivers a proximity-pairing beacon: status, pods and caseByte are the message's bytes 5 to 7
 * (hex characters 10 to 15) of a Pro model.
 */
fun sendBeacon(status: Int, pods: Int, caseByte: Int, rssi: Int = -50) {
    // 27 bytes pass handleResult's length check; the bytes after the eighth stay 0.
    val data = ByteArray(27).also {
        byteArrayOf(0x07, 0x19, 0x01, 0x0E, 0x20, status.toByte(), pods.toByte(), caseByte.toByte()).copyInto(it)
    }
    // An advertising structure: length 30 counts the type byte, the two company-id bytes and the
    // 27 data bytes. Type 0xFF is manufacturer-specific data, and 0x4C 0x00 is 76 read
    // little-endian, which is APPLE_ID.
    val advertisement = byteArrayOf(30, 0xFF.toByte(), 0x4C, 0x00) + data
    val result = ScanResult(bluetoothAdapter.getRemoteDevice("11:22:33:44:55:66"),
        ScanRecord.parseFromBytes(advertisement), rssi, SystemClock.elapsedRealtimeNanos())
    // The beacon is handed to every registered callback; with none registered, it is lost.
    scanCallbacks().forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    idle(0)
}

/**
 * Runs main-looper tasks due within the span and moves the clock forward by it.
 */
fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** What the placed widgets show: their shared RemoteViews applied to a view. */
fun fourItemView(): View = FourItemWidget.getRemoteView(app).apply(app, FrameLayout(app))
fun twoItemView(): View = TwoItemWidget.getRemoteView(app).apply(app, FrameLayout(app))

fun View.visibilityOf(id: Int) = findViewById<View>(id).visibility

/** The drawable resource an ImageView shows, 0 for none. */
fun View.imageOf(id: Int) = findViewById<ImageView>(id).drawable?.let { shadowOf(it).createdFromResId } ?: 0
