/*
 * Reads level, scale and status from each battery broadcast and posts one PhoneBatteryInfo to the
 * inherited handler, holding a whole percentage and a charging flag.
 */
package com.test.airpodspowertool.controller.dataModel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.test.airpodspowertool.controller.ScanResultHandleHandler
import com.test.airpodspowertool.data.PhoneBatteryInfo

/**
 * Turns battery broadcasts into MSG_RefreshPhoneBattery. ACTION_BATTERY_CHANGED is sticky, so
 * registering delivers the current state at once.
 */
class PhoneBatteryScanModel(ctx: Context) : DataModel(ctx) {
    override fun getIntentFilter(): IntentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)

    /**
     * Lazy single instance, as in ScreenModel, so register and unregister act on one receiver.
     */
    private val batteryReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, pIntent: Intent?) {
                // A null intent or any other action is ignored.
                if (pIntent?.action != Intent.ACTION_BATTERY_CHANGED) return
                // A missing level reads as 0 and a missing scale as 100, which gives 0%.
                val level = pIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                val scale = pIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
                val status = pIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
                // A full battery counts as charging; discharging, not charging and unknown do not.
                val isCharge = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                handler?.obtainMessage(ScanResultHandleHandler.MSG_RefreshPhoneBattery,
                        PhoneBatteryInfo(level * 100 / scale, isCharge))?.sendToTarget()
            }
        }
    }

    override fun getReceiver(): BroadcastReceiver = batteryReceiver
}
