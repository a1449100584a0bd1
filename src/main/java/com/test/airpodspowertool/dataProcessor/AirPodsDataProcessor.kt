/*
 * Splits one AirPodsInfo into four entries: left pod, right pod, case and both pods merged. Each
 * entry carries its priority, visibility flag, image, battery and charge state, and all four go to
 * the RemoteViewController. The case entry also decides whether the main view is shown and what it
 * shows.
 */
package com.test.airpodspowertool.dataProcessor

import android.content.Context

import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.controller.RemoteViewController.RemoteViewData
import com.test.airpodspowertool.data.AirPodsInfo

class AirPodsDataProcessor(ctx: Context, viewController: RemoteViewController) : DeviceDataProcessor<AirPodsInfo>(ctx, viewController) {

    override fun updateRemoteView(info: AirPodsInfo) {
        super.updateRemoteView(info)
        // Built once because it goes both into the entry list and into the main data.
        val case = RemoteViewData(RemoteViewController.PRIORITY_CASE, info.isCaseConnected(),
                info.getCaseRes(), info.getCaseBattery(), info.chargeCase)
        viewController.updateViewData(
                RemoteViewData(RemoteViewController.PRIORITY_LEFT, info.isLeftConnected(),
                        info.getLeftRes(), info.getLeftBattery(), info.chargeL),
                RemoteViewData(RemoteViewController.PRIORITY_RIGHT, info.isRightConnected(),
                        info.getRightRes(), info.getRightBattery(), info.chargeR),
                case,
                // 两只耳机状态相同时合并为一项展示
                RemoteViewData(RemoteViewController.PRIORITY_BOTH, info.isPodsSameStatus() && info.isLeftConnected(),
                        info.getBothRes(), info.getBothBattery(), info.getBothCharge()))
        // On every update, the main view is shown only while the case is connected.
        viewController.needShowMainView = info.isCaseConnected()
        viewController.updateMainData(case)
    }
}
