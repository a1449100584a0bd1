/*
 * Turns screen on and off broadcasts into MSG_ScreenOn and MSG_ScreenOff messages, which make
 * ScanResultHandleHandler start or stop the Bluetooth scan.
 */
package com.test.airpodspowertool.controller.dataModel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.test.airpodspowertool.controller.ScanResultHandleHandler

class ScreenModel(ctx: Context) : DataModel(ctx) {
    override fun getIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_ON)
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        return intentFilter
    }

    /**
     * Lazy creation yields a single receiver instance, so the unregister in registerReceiver
     * matches the earlier registration.
     */
    private val screenReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, pIntent: Intent?) {
                val action = pIntent?.action
                // Nothing is sent while handler is null. Other actions and a null intent are
                // ignored.
                when (action) {
                    Intent.ACTION_SCREEN_ON -> {
                        handler?.sendEmptyMessage(ScanResultHandleHandler.MSG_ScreenOn)
                    }
                    Intent.ACTION_SCREEN_OFF -> {
                        handler?.sendEmptyMessage(ScanResultHandleHandler.MSG_ScreenOff)
                    }
                }
            }
        }
    }

    override fun getReceiver(): BroadcastReceiver = screenReceiver

}
