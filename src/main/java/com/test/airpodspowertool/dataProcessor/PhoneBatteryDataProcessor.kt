package com.test.airpodspowertool.dataProcessor

import android.content.Context

import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.data.PhoneBatteryInfo

class PhoneBatteryDataProcessor(ctx: Context, viewController: RemoteViewController) : DeviceDataProcessor<PhoneBatteryInfo>(ctx, viewController) {
    private val TAG="PhoneBatteryDataProcessor"

    override fun updateRemoteView(info: PhoneBatteryInfo) {
        super.updateRemoteView(info)
        // Only the left slot is enabled. It carries the phone's icon, battery level and charge
        // state.
        viewController.updateViewData(RemoteViewController.RemoteViewData(100, leftImg = info.imgRes,
                left = info.battery, leftCharge = info.isCharge, enableLeft = true))
    }
}
