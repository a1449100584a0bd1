/*
 * Writes debug and error logs under tags built from the app name, an optional caller tag and the
 * thread id.
 */
package com.test.airpodspowertool.util

import android.os.Process
import android.util.Log

object LogUtil {
    private const val TAG = "AirPodsPowerTool"

    fun d(tag: String, msg: String) {
        Log.d("$TAG-$tag-${Process.myTid()}", msg)
    }

    fun e(msg: String) {
        Log.e("$TAG-${Process.myTid()}", msg)
    }
}
