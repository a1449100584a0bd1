/*
 * Draws a vertical rounded-rectangle bar that fills upward from the bottom in proportion to
 * progress. The fill color depends on the progress level. onDraw paints the full rounded rectangle
 * on an offscreen layer, then erases the unfilled top part with a DST_OUT rectangle.
 */
package com.test.airpodspowertool.view.customView

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.test.airpodspowertool.R
import com.test.airpodspowertool.util.DisplayUtil

/**
 * @desc：圆角矩形进度条
 */
class RoundRectProgressView(val ctx: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : View(ctx, attrs, defStyleAttr) {
    //    进度值（0-100），超出范围时截断
    var progress: Int = 0
        set(progress) {
            // Out-of-range values clamp to the nearest bound, e.g. 150 becomes 100 and -5 becomes
            // 0.
            field = when (progress) {
                in 0..100 -> progress
                else -> if (progress > 100) 100 else 0
            }
        }

    //        是否是充电状态
    var isCharge = false

    //    圆角半径
    private val radius = DisplayUtil.dp2px(ctx, 10f).toFloat()

    // 初始化画笔
    private val paint: Paint by lazy {
        // with returns its block's last expression, so the trailing this hands back the configured
        // Paint.
        with(Paint()) {
            //        设定线条类型
            strokeCap = Paint.Cap.ROUND
            //        抗锯齿
            isAntiAlias = true
            //        风格设置为填充
            style = Paint.Style.FILL

            //        返回设置好的画笔
            this
        }
    }

    constructor(ctx: Context) : this(ctx, null, 0)
    constructor(ctx: Context, set: AttributeSet?) : this(ctx, set, 0)

    //        剪切覆盖模式
    private val xfermode: PorterDuffXfermode by lazy {
        // DST_OUT clears destination pixels wherever the source is drawn, so anything drawn with
        // it erases.
        PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
    }

    /**
     * From 60 to 100 it is green, from 20 to 59 yellow, and below 20 red; e.g. 45 gives yellow.
     */
    private fun getProgressColor(): Int {
        return when (progress) {
            in 60..100 -> resources.getColor(R.color.ios_green_25)
            in 20..59 -> resources.getColor(R.color.ios_yellow_25)
            else -> resources.getColor(R.color.ios_red_50)
        }
    }

    //    重写onDraw方法来实现绘制
    override fun onDraw(canvas: Canvas?) {
        // 如果画布为空则直接返回
        if (canvas == null) return

        // The paint is shared and left black after the erase, so the fill color is reapplied on
        // every draw.
        paint.color = getProgressColor()
        // Drawn on an offscreen layer, so DST_OUT below erases only this view's fill and not what
        // lies beneath the view.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        // 圆角矩形背景
        canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), radius, radius, paint)

        // 当前进度
        paint.xfermode = xfermode
        // 用DST_OUT模式擦除顶部未达到进度的部分
        paint.color = Color.BLACK
        // With height 200 and progress 30, this is 200 × 0.7 = 140, so the top 140 px are erased
        // and the bottom 60 px stay filled.
        val currentHeight = height * (1 - progress * 0.01f)
        canvas.drawRect(0f, 0f, width.toFloat(), currentHeight, paint)
        // Clearing the mode keeps the next draw's background fill from erasing itself.
        paint.xfermode = null
        canvas.restoreToCount(layer)
    }

}
