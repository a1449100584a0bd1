/*
 * Feeds phone battery info into the widget as the phone-priority entry.
 */
package com.test.airpodspowertool.dataProcessor

import android.content.Context

import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.data.PhoneBatteryInfo

class PhoneBatteryDataProcessor(ctx: Context, viewController: RemoteViewController) : DeviceDataProcessor<PhoneBatteryInfo>(ctx, viewController) {
    private val TAG="PhoneBatteryDataProcessor"

    /**
     * Reached only through updateData when the info differs from the last value; super runs first
     * so the widget is flagged for display before the entry is pushed.
     */
    override fun updateRemoteView(info: PhoneBatteryInfo) {
        super.updateRemoteView(info)
        // The phone entry carries the phone's icon, battery level and charge state.
        viewController.updateViewData(RemoteViewController.RemoteViewData(RemoteViewController.PRIORITY_PHONE, img = info.imgRes,
                progress = info.battery, isShowIcon = info.isCharge, isShowView = true))
    }
}
