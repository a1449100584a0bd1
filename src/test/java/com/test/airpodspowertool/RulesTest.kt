/*
 * Checks rules beneath the service without running it: how AirPodsInfo.setData reads a hex beacon
 * string and what its equality ignores. It also covers how the four-item widget orders entries by
 * priority and shifts them when one is removed, and that RoundRectProgressView leaves the area
 * above its fill undrawn. Finally it checks that a processor sends no update for an info equal to
 * the previous one.
 */
package com.test.airpodspowertool

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.data.AirPodsInfo
import com.test.airpodspowertool.data.DeviceInfo
import com.test.airpodspowertool.data.PhoneBatteryInfo
import com.test.airpodspowertool.dataProcessor.AirPodsDataProcessor
import com.test.airpodspowertool.dataProcessor.PhoneBatteryDataProcessor
import com.test.airpodspowertool.view.customView.RoundRectProgressView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    @Before
    fun setUp() = resetStatics()

    /** Characters 10 to 15 of a beacon's hex string after a Pro model's prefix. */
    private fun info(status: String, pods: String, case: String, model: Char = 'E') =
        AirPodsInfo().apply { setData("0719010${model}20$status$pods$case") }

    @Test
    fun setDataReadsPodsFromTheirNibbles() {
        // Bit 0x02 of character 10 clear: character 12 is the left pod.
        info("08", "A5", "63").run {
            assertEquals(100, getLeftBattery())
            assertEquals(50, getRightBattery())
            assertEquals(30, getCaseBattery())
            assertTrue(chargeL)
            assertFalse(chargeR)
            assertTrue(chargeCase)
            assertTrue(inEarL)
            assertFalse(inEarR)
            assertEquals(DeviceInfo.MODEL_AIRPODS_PRO, deviceModel)
        }
        // Bit 0x02 set: character 13 is the left pod, and the charge and in-ear bits swap.
        info("28", "A5", "6F", model = '2').run {
            assertEquals(50, getLeftBattery())
            assertEquals(100, getRightBattery())
            assertFalse(chargeL)
            assertTrue(chargeR)
            assertFalse(inEarL)
            assertTrue(inEarR)
            assertFalse(isCaseConnected())
            assertEquals(0, getCaseBattery())
            assertEquals(DeviceInfo.MODEL_AIRPODS_NORMAL, deviceModel)
        }
        // Pods FF with case 0F is the init status, which BtScanModel drops before posting.
        assertTrue(info("00", "FF", "0F").isInitStatus())
    }

    @Test
    fun equalsIgnoresInEarAndCaseCharging() {
        assertEquals(info("08", "A5", "23"), info("02", "A5", "63"))
        assertNotEquals(info("08", "A5", "23"), info("08", "A5", "24"))
        assertNotEquals(info("08", "A5", "23"), info("08", "A5", "33"))
    }

    @Test
    fun fourItemWidgetListsByPriorityAndShowsDifferingPodsApart() {
        placeWidget(FourItemWidget::class.java, R.layout.four_item_widget)
        // A fresh singleton for each test, since setUp clears its static instance.
        val controller = RemoteViewController.getInstance(app)
        // Received in the reverse of their priority.
        AirPodsDataProcessor(app, controller).updateData(info("00", "83", "25"))
        PhoneBatteryDataProcessor(app, controller).updateData(PhoneBatteryInfo(70, false))
        // One commit follows both updates, and the arrival order does not decide the slots.
        controller.commit()

        val view = fourItemView()
        assertEquals(R.drawable.phone, view.imageOf(R.id.phoneImg))
        // Pods 83 differ between left and right, so they take separate slots instead of one merged
        // item.
        assertEquals(R.drawable.pro_left, view.imageOf(R.id.firstImg))
        assertEquals(R.drawable.pro_right, view.imageOf(R.id.secondImg))
        assertEquals(R.drawable.pro_case, view.imageOf(R.id.thirdImg))

        // The entries after a removed one move up a slot, though their data is unchanged.
        controller.removeViewData(RemoteViewController.PRIORITY_LEFT)
        controller.commit()
        val moved = fourItemView()
        assertEquals(R.drawable.pro_right, moved.imageOf(R.id.firstImg))
        assertEquals(R.drawable.pro_case, moved.imageOf(R.id.secondImg))
        assertEquals(View.INVISIBLE, moved.visibilityOf(R.id.thirdImg))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun caseBarKeepsWhatIsBeneathItsEmptyPart() {
        val bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // Progress 30 is drawn on a 100 × 100 view over white. At y = 20 the pixel is in the empty
        // upper part and stays white, while y = 90 is inside the fill.
        RoundRectProgressView(app).apply { progress = 30; measure(100, 100); layout(0, 0, 100, 100) }.draw(Canvas(bitmap))
        assertEquals(Color.WHITE, bitmap.getPixel(50, 20))
        assertNotEquals(Color.WHITE, bitmap.getPixel(50, 90))
    }

    @Test
    fun processorSkipsAnEqualInfo() {
        val controller = RemoteViewController.getInstance(app)
        val processor = PhoneBatteryDataProcessor(app, controller)
        processor.updateData(PhoneBatteryInfo(70, false))
        controller.commit()
        // Clearing the recorded broadcasts means only those sent by later commits are counted.
        shadowOf(app).clearBroadcastIntents()

        processor.updateData(PhoneBatteryInfo(70, false))
        controller.commit()
        // An equal info sends nothing, while flipping the charge flag sends exactly one broadcast.
        assertTrue(shadowOf(app).broadcastIntents.isEmpty())
        processor.updateData(PhoneBatteryInfo(70, true))
        controller.commit()
        assertEquals(1, shadowOf(app).broadcastIntents.size)
    }
}
