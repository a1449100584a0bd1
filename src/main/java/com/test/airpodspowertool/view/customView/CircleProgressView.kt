/*
 * Draws a ring whose arc length and color follow a progress clamped to 0..100, and adds a dot
 * while charging. setProgress and setCharge only store values and don't call invalidate, so the
 * caller must redraw the view for a change to appear.
 */
package com.test.airpodspowertool.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import com.test.airpodspowertool.R
import com.test.airpodspowertool.util.DisplayUtil

/**
 * @desc：圆环进度条，充电时在右上角画一个充电标记
 */
class CircleProgressView(val ctx: Context) : View(ctx) {
    //    进度值（0-100），超出范围时截断
    private var progress = 0

    //        是否是充电状态
    private var isCharge = false

    //    圆环宽度
    private val ringWidth = DisplayUtil.dp2px(ctx, 3f).toFloat()

    /**
     * One Paint serves all draws; style, width and color are set again on each draw because the
     * charge dot switches the style to FILL.
     */
    private val paint: Paint by lazy {
        with(Paint()) {
            strokeCap = Paint.Cap.ROUND
            isAntiAlias = true
            this
        }
    }

    private val rect = RectF()

    fun setProgress(progress: Int) {
        // Clamping example: 150 becomes 100 and -5 becomes 0.
        this.progress = when (progress) {
            in 0..100 -> progress
            else -> if (progress > 100) 100 else 0
        }
    }

    fun setCharge(isCharge: Boolean) {
        this.isCharge = isCharge
    }

    /**
     * Thresholds as in RoundRectProgressView: 60 and above is green, 20 to 59 yellow, below 20 red.
     */
    private fun getProgressColor(): Int {
        // Progress is already clamped, so the else branch covers 0 to 19.
        return when (progress) {
            in 60..100 -> resources.getColor(R.color.ios_green)
            in 20..59 -> resources.getColor(R.color.ios_yellow)
            else -> resources.getColor(R.color.ios_red)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // 圆环居中，直径取宽高中较小的一个
        val diameter = Math.min(width, height) - ringWidth
        rect.set((width - diameter) / 2, (height - diameter) / 2, (width + diameter) / 2, (height + diameter) / 2)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = ringWidth
        paint.color = getProgressColor()
        // 从顶部顺时针画出进度
        canvas.drawArc(rect, -90f, 360f * progress / 100, false, paint)

        if (isCharge) {
            // 充电标记：圆环右上方的实心圆点
            paint.style = Paint.Style.FILL
            paint.color = resources.getColor(R.color.ios_green)
            // The dot is centred on the rect's right edge, one ring width below its top, with a
            // radius of 1.5 ring widths.
            canvas.drawCircle(rect.right, rect.top + ringWidth, ringWidth * 1.5f, paint)
        }
    }
}
