/*
 * Converts dp to pixels and reads a home-screen widget's size from its options bundle.
 */
package com.test.airpodspowertool.util

import android.appwidget.AppWidgetManager
import android.content.Context
import android.os.Bundle

class DisplayUtil {
    companion object {
        fun dp2px(ctx: Context, dpValue: Float): Int {
            val scale = ctx.resources.displayMetrics.density
            // Adding 0.5 rounds to nearest for positive values: 10 dp at density 2.75 gives 28.0,
            // so 28.
            return (dpValue * scale + 0.5f).toInt()
        }

        fun getWidgetSize(bundle: Bundle): Pair<Int, Int> {
            val width = getWidgetWidth(bundle)
            val height = getWidgetHeight(bundle)
            // Width comes from the maximum-width option and height from the minimum-height option;
            // a missing key yields 0.
            return Pair(width, height)
        }

        private fun getWidgetWidth(bundle: Bundle): Int
                = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, 0)

        private fun getWidgetHeight(bundle: Bundle): Int
                = bundle.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 0)
    }

}
