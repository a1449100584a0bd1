/*
 * Base class that turns device info of type T into widget updates: updateData drops a value equal
 * to the last one, otherwise calls the overridable updateRemoteView and then stores the value, and
 * exit forgets it so the next value is drawn.
 */
package com.test.airpodspowertool.dataProcessor

import android.content.Context

import com.test.airpodspowertool.controller.RemoteViewController
import com.test.airpodspowertool.data.DeviceInfo
import com.test.airpodspowertool.util.LogUtil

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

abstract class DeviceDataProcessor<T : DeviceInfo>(
        protected val ctx: Context,
        protected val viewController: RemoteViewController
) {
    companion object {
        const val IN_SINGLE = 1
        const val IN_BOTH = 2
        const val OUT_BOTH = 0

        /**
         * Shared by every processor instance and subclass, since it lives in the companion object.
         */
        var lastEarStatus = OUT_BOTH

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.VALUE_PARAMETER,AnnotationTarget.FIELD,AnnotationTarget.FUNCTION)
        annotation class EarStatus
    }

    private val TAG = "DeviceDataProcessor"
    protected var lastInfo: T? = null

    open fun updateData(info: T) {
        if (info == lastInfo) return
        LogUtil.d(TAG,"Update data")
        updateRemoteView(info)
        // Stored after the view update, so an override still sees the previous value in lastInfo.
        lastInfo = info
    }

    protected open fun updateRemoteView(info: T) {
        LogUtil.d(TAG, "refresh view")
        viewController.needShowWidget = true
    }

    open fun exit() {
        lastInfo = null
    }
}
