/*
 * Base for broadcast-driven models: a subclass supplies a receiver and a filter, and results go
 * out through the handler field.
 */
package com.test.airpodspowertool.controller.dataModel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Handler

abstract class DataModel(val ctx: Context) {

    /**
     * 获取广播接收者
     */
    protected abstract fun getReceiver(): BroadcastReceiver

    /**
     * 创建intentFilter
     */
    protected abstract fun getIntentFilter(): IntentFilter

    //    handler消息发送
    var handler: Handler? = null

    /**
     * Unregistering first stops repeated calls from stacking registrations. This needs getReceiver
     * to return the same instance every time.
     */
    fun registerReceiver() {
        //要先注销，不然每次设置都要增加一个这个广播监听
        unregisterReceiver()
        ctx.registerReceiver(getReceiver(), getIntentFilter())
    }

    fun unregisterReceiver() {
        try {
            ctx.unregisterReceiver(getReceiver())
        } catch (e: Throwable) {
        }
    }
}
