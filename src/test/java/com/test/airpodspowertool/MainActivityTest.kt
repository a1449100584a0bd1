/*
 * Drives MainActivity in Robolectric and checks the permission lines' texts and colors against
 * granted and denied permissions, and what tapping each line asks for. It also checks that the
 * test-function checkbox reaches PowerWatcherService and survives a new launch, and that the start
 * button starts the service. setUp clears the statics so a flag or singleton from one test can't
 * leak into the next.
 */
package com.test.airpodspowertool

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.widget.CheckBox
import android.widget.TextView
import com.test.airpodspowertool.view.MainActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun setUp() = resetStatics()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()

    /**
     * Each permission line is a TextView looked up by its id.
     */
    private fun MainActivity.line(id: Int) = findViewById<TextView>(id)

    @Test
    fun permissionLinesFollowTheMaskAndAreRereadOnCheck() {
        // Both location permissions are denied, then background is granted again, so fine location
        // fails and background passes.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val activity = launch().get()
        val location = activity.line(R.id.permissionLocation)
        // Expected texts come from the same string resource, so the check covers the label and
        // result arguments along with the color.
        assertEquals(activity.getString(R.string.permission_check_result, "精确定位", "不通过"), location.text.toString())
        assertEquals(activity.getColor(R.color.ios_red), location.currentTextColor)
        assertEquals(activity.getString(R.string.permission_check_result, "后台定位", "通过"), activity.line(R.id.permissionBackground).text.toString())
        assertEquals(activity.getColor(R.color.ios_green), activity.line(R.id.permissionBackground).currentTextColor)
        // grantAll is not called in this test, so battery optimizations are not ignored and the
        // battery line is red.
        assertEquals(activity.getColor(R.color.ios_red), activity.line(R.id.permissionBattery).currentTextColor)

        // The new grant is only asserted after the checkPermission click, which reads the
        // permissions again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.findViewById<TextView>(R.id.checkPermission).performClick()
        assertEquals(activity.getString(R.string.permission_check_result, "精确定位", "通过"), location.text.toString())
        assertEquals(activity.getColor(R.color.ios_green), location.currentTextColor)
    }

    @Test
    fun permissionTapsAskForTheirPermission() {
        val activity = launch().get()
        activity.line(R.id.permissionLocation).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        activity.line(R.id.permissionBackground).performClick()
        assertArrayEquals(arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        // The battery line starts the system battery-optimization request with a package: URI
        // instead of requesting a permission.
        activity.line(R.id.permissionBattery).performClick()
        val request = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, request.action)
        assertEquals("package:com.test.airpodspowertool", request.dataString)
    }

    @Test
    fun testFunctionCheckboxReachesTheServiceAndIsSaved() {
        val controller = launch()
        controller.get().findViewById<CheckBox>(R.id.ckbx).performClick()
        assertTrue(PowerWatcherService.isUseTestFunction)
        // The first activity is paused and stopped before the second launch reads the saved
        // choice.
        controller.pause().stop()

        // Clearing the static first shows that the second launch restores the flag from what was
        // saved, not from memory.
        PowerWatcherService.isUseTestFunction = false
        assertTrue(launch().get().findViewById<CheckBox>(R.id.ckbx).isChecked)
        assertTrue(PowerWatcherService.isUseTestFunction)
    }

    @Test
    fun startButtonRunsTheServiceInTheForeground() {
        val activity = launch().get()
        activity.findViewById<TextView>(R.id.startBtn).performClick()
        val intent: Intent = shadowOf(app).nextStartedService
        assertEquals(PowerWatcherService::class.java.name, intent.component!!.className)

        // Robolectric only records a started service, so the service is built from the captured
        // intent and its start command is run by hand.
        val service = Robolectric.buildService(PowerWatcherService::class.java, intent).create().startCommand(0, 1).get()
        assertEquals(101, shadowOf(service).lastForegroundNotificationId)
        assertEquals("Running in the background", shadowOf(shadowOf(service).lastForegroundNotification).contentTitle)
    }
}
