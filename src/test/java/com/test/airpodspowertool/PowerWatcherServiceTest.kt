/*
 * Runs PowerWatcherService end to end in Robolectric. Battery broadcasts and built beacons enter
 * through the real receivers and scan callbacks, idle advances the main looper and its clock, and
 * the placed widgets' shared RemoteViews are applied and read for images, visibilities and
 * rendered pixels. Native graphics mode makes the progress views paint real pixels. Further tests
 * follow how the service exits or stays: a scan error, a scan timeout with and without a four-item
 * widget, screen and Bluetooth state changes, a revoked permission and destroy.
 */
package com.test.airpodspowertool

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.BatteryManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PowerWatcherServiceTest {
    @Before
    fun setUp() {
        resetStatics()
        grantAll()
    }

    private fun sendBattery(level: Int, scale: Int, status: Int) {
        app.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status))
        // idle(0) runs what is already due, so the receiver's message reaches the handler before
        // the caller goes on.
        idle(0)
    }

    /**
     * Reads the pixel of an ImageView's bitmap at fractions of its width and height, so checks
     * don't depend on the bitmap's size; the drawable must be a BitmapDrawable.
     */
    private fun View.pixel(id: Int, x: Float, y: Float) =
        (findViewById<ImageView>(id).drawable as BitmapDrawable).bitmap.let { it.getPixel((it.width * x).toInt(), (it.height * y).toInt()) }

    @Test
    fun batteryBroadcastFillsThePhoneSlot() {
        placeWidget(FourItemWidget::class.java, R.layout.four_item_widget)
        startWatcher()
        // Level 90 of scale 200 is 45%, and discharging means not charging.
        sendBattery(90, 200, BatteryManager.BATTERY_STATUS_DISCHARGING)
        idle(1)

        val view = fourItemView()
        assertEquals(R.drawable.phone, view.imageOf(R.id.phoneImg))
        assertEquals("45%", view.findViewById<TextView>(R.id.phoneText).text.toString())
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.phoneText))
        // No AirPods data has arrived yet, so the first pods slot stays hidden.
        assertEquals(View.INVISIBLE, view.visibilityOf(R.id.firstLayout))
        // 45% is drawn as a yellow ring past its quarter.
        assertEquals(app.getColor(R.color.ios_yellow), view.pixel(R.id.phoneProgress, 0.83f, 0.5f))
    }

    @Test
    fun airPodsBeaconFillsBothWidgets() {
        placeWidget(FourItemWidget::class.java, R.layout.four_item_widget)
        placeWidget(TwoItemWidget::class.java, R.layout.two_item_widget)
        startWatcher()
        sendBattery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING)
        // Both pods at 80% and out of the case, the case at 30% and charging.
        sendBeacon(0x01, 0x88, 0x43)
        idle(1)

        val four = fourItemView()
        assertEquals(R.drawable.phone, four.imageOf(R.id.phoneImg))
        // Both pods in the same state merge into one item ahead of the case, which leaves the
        // third slot hidden.
        assertEquals(R.drawable.pro_both, four.imageOf(R.id.firstImg))
        assertEquals(R.drawable.pro_case, four.imageOf(R.id.secondImg))
        assertEquals(View.INVISIBLE, four.visibilityOf(R.id.thirdImg))
        assertEquals(View.INVISIBLE, four.visibilityOf(R.id.phoneText))
        // 80% is at or above 60, so the ring is green where its right side crosses the middle.
        assertEquals(app.getColor(R.color.ios_green), four.pixel(R.id.firstProgress, 0.83f, 0.5f))

        val two = twoItemView()
        assertEquals(View.VISIBLE, two.visibilityOf(R.id.podsLayout))
        assertEquals(R.drawable.pro_left, two.imageOf(R.id.firstImg))
        assertEquals(R.drawable.pro_right, two.imageOf(R.id.secondImg))
        assertEquals(View.VISIBLE, two.visibilityOf(R.id.mainProgress))
        // The case bar is filled from the bottom to 30%.
        assertEquals(0, two.pixel(R.id.mainProgress, 0.5f, 0.5f))
        assertTrue(two.pixel(R.id.mainProgress, 0.5f, 0.9f) != 0)
    }

    @Test
    fun weakBeaconCountsOnlyWithTheTestFunction() {
        placeWidget(TwoItemWidget::class.java, R.layout.two_item_widget)
        startWatcher()
        sendBeacon(0x01, 0x88, 0x43, rssi = -80)
        idle(1)
        // -80 is below MIN_RSSI, so nothing is shown and imageOf reports 0.
        assertEquals(0, twoItemView().imageOf(R.id.firstImg))

        // Set while the service runs; the next beacon is judged with the flag on, without
        // restarting the scan.
        PowerWatcherService.isUseTestFunction = true
        sendBeacon(0x01, 0x88, 0x43, rssi = -80)
        idle(1)
        assertEquals(R.drawable.pro_left, twoItemView().imageOf(R.id.firstImg))
    }

    @Test
    fun strongestRecentBeaconCounts() {
        placeWidget(FourItemWidget::class.java, R.layout.four_item_widget)
        startWatcher()
        sendBattery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING)
        // Matching pods show as one item; a weaker later beacon, the left pod charging, waits.
        sendBeacon(0x01, 0x88, 0x43, rssi = -40)
        sendBeacon(0x01, 0x83, 0x23, rssi = -55)
        idle(6)
        // After 6 s the -40 beacon is still within the recent window and outweighs the later -55
        // one.
        assertEquals(R.drawable.pro_both, fourItemView().imageOf(R.id.firstImg))

        sendBeacon(0x01, 0x83, 0x23, rssi = -55)
        idle(5)
        // Now the strong beacon is older than RECENT_BEACONS_MAX_T_NS.
        sendBeacon(0x01, 0x83, 0x23, rssi = -55)
        idle(1)
        // Only -55 beacons are left, and in them the left pod's charging differs from the right
        // pod, so the left pod takes the first slot as its own item.
        assertEquals(R.drawable.pro_left, fourItemView().imageOf(R.id.firstImg))
    }

    @Test
    fun failedScanShowsItsCodeAndExits() {
        val service = startWatcher().get()
        // The one registered callback is failed directly with code 2, and idle(0) delivers
        // MSG_ScanError.
        scanCallbacks().single().onScanFailed(2)
        idle(0)
        // The toast is the exit string with the code appended.
        assertEquals(app.getString(R.string.scan_error_exit) + 2, ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun noBeaconForScanTimeoutStopsTheService() {
        val service = startWatcher().get()
        // idle takes seconds while SCAN_TIMEOUT is in milliseconds; no beacon arrives, so only the
        // scan's start time counts.
        idle(PowerWatcherService.SCAN_TIMEOUT / 1000 - 1)
        assertFalse(shadowOf(service).isStoppedBySelf)
        // The check queued at start now runs, finds SCAN_TIMEOUT elapsed, and stops both the scan
        // and the service.
        idle(1)
        assertTrue(scanCallbacks().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun fourItemWidgetKeepsTheServiceAfterScanTimeout() {
        placeWidget(FourItemWidget::class.java, R.layout.four_item_widget)
        val service = startWatcher().get()
        idle(PowerWatcherService.SCAN_TIMEOUT / 1000)
        assertTrue(scanCallbacks().isEmpty())
        // With a four-item widget placed, the scan still ends but the service keeps running.
        assertFalse(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun screenAndBluetoothStateStopAndRestartTheScan() {
        startWatcher()
        // Exactly one callback means one running scan; screen off removes it and screen on adds it
        // back.
        assertEquals(1, scanCallbacks().size)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle(0)
        assertTrue(scanCallbacks().isEmpty())
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle(0)
        assertEquals(1, scanCallbacks().size)

        // The shadow adapter stays enabled throughout, so the STATE_ON broadcast restarts the scan
        // instead of being blocked.
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF))
        idle(0)
        assertTrue(scanCallbacks().isEmpty())
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON))
        idle(0)
        assertEquals(1, scanCallbacks().size)
    }

    @Test
    fun lostPermissionShowsPermissionExitAndStops() {
        val service = startWatcher().get()
        // The permission is revoked while the service runs; after one second of looper time, the
        // service has shown its toast and stopped.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        idle(1)
        assertEquals(app.getString(R.string.permission_exit), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun stoppedServiceHidesThePodsAndLeavesThePhoneOnRed() {
        placeWidget(FourItemWidget::class.java, R.layout.four_item_widget)
        placeWidget(TwoItemWidget::class.java, R.layout.two_item_widget)
        val controller = startWatcher()
        sendBattery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING)
        sendBeacon(0x01, 0x88, 0x43)
        idle(1)
        // After destroy no scan callback remains, so the next beacon reaches nothing and the
        // widgets keep what destroy left.
        controller.destroy()

        assertTrue(scanCallbacks().isEmpty())
        sendBeacon(0x01, 0x55, 0x43)
        idle(1)
        assertEquals(View.INVISIBLE, twoItemView().visibilityOf(R.id.podsLayout))
        val four = fourItemView()
        assertEquals(R.drawable.phone, four.imageOf(R.id.phoneImg))
        listOf(R.id.firstLayout, R.id.secondLayout, R.id.thirdLayout).forEach {
            assertEquals(View.INVISIBLE, four.visibilityOf(it))
        }
        // The pods area's background resource is checked through its shadow.
        assertEquals(R.drawable.bg_corner_24_gray_red, shadowOf(four.findViewById<View>(R.id.podsLayout).background).createdFromResId)
    }
}
