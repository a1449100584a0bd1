/*
 * Robolectric tests checking when PowerWatcherService is started and stopped, first through
 * TwoItemWidget's enable and disable broadcasts, then through ACL connect and disconnect
 * broadcasts for two Bluetooth devices with different UUIDs. Each test reads the shadow
 * application's queues of started and stopped service intents, and setUp calls resetStatics before
 * every test.
 */
package com.test.airpodspowertool

import android.appwidget.AppWidgetManager
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.ParcelUuid
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    @Before
    fun setUp() = resetStatics()

    /**
     * Sends the ACL action with the device under EXTRA_DEVICE, then calls idle(0) before
     * returning, so the assertions that follow each send see its outcome.
     */
    private fun sendAcl(action: String, device: BluetoothDevice) {
        app.sendBroadcast(Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        idle(0)
    }

    @Test
    fun firstWidgetStartsTheServiceAndRemovingTheLastStopsIt() {
        val id = placeWidget(TwoItemWidget::class.java, R.layout.two_item_widget)
        TwoItemWidget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED))
        assertEquals(PowerWatcherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Reads the shadow manager's private widgetInfos map by reflection and drops the placed
        // id, so no widget is left when DISABLED arrives.
        ReflectionHelpers.getField<MutableMap<Int, Any>>(shadowOf(AppWidgetManager.getInstance(app)), "widgetInfos").remove(id)
        TwoItemWidget().onReceive(app, Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED))
        assertEquals(PowerWatcherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun aclEventsOfAirPodsStartAndStopTheService() {
        val pods = bluetoothAdapter.getRemoteDevice("11:22:33:44:55:66")
        shadowOf(pods).setUuids(arrayOf(ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a")))
        val other = bluetoothAdapter.getRemoteDevice("66:55:44:33:22:11")
        shadowOf(other).setUuids(arrayOf(ParcelUuid.fromString("0000110b-0000-1000-8000-00805f9b34fb")))

        // The device other is sent first and must leave nextStartedService null, so a start is
        // expected only for pods.
        sendAcl(BluetoothDevice.ACTION_ACL_CONNECTED, other)
        assertNull(shadowOf(app).nextStartedService)
        sendAcl(BluetoothDevice.ACTION_ACL_CONNECTED, pods)
        assertEquals(PowerWatcherService::class.java.name, shadowOf(app).nextStartedService.component!!.className)

        // Disconnecting other must not stop the service; only the pods disconnect does.
        sendAcl(BluetoothDevice.ACTION_ACL_DISCONNECTED, other)
        assertNull(shadowOf(app).nextStoppedService)
        sendAcl(BluetoothDevice.ACTION_ACL_DISCONNECTED, pods)
        assertEquals(PowerWatcherService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }
}
