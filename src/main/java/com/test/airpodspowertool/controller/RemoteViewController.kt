/*
 * Keeps a priority-keyed set of battery entries and renders them through RemoteViews into two
 * home-screen widget layouts, one with two items and one with four. Callers add or remove entries
 * with updateViewData and removeViewData, or change the two visibility flags; these only mark the
 * controller dirty. commit then rebuilds a priority-sorted queue from the map and redraws both
 * widgets. Progress rings and the main bar are custom views drawn off-screen into bitmaps, since
 * RemoteViews cannot host custom views. exit hides the widgets and drops all entries, and when the
 * phone entry leads the queue it leaves only the phone slot on a red background.
 */
package com.test.airpodspowertool.controller

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.RemoteViews

import com.test.airpodspowertool.R
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.controller.widgetController.TwoItemWidget
import com.test.airpodspowertool.util.DisplayUtil
import com.test.airpodspowertool.util.LogUtil
import com.test.airpodspowertool.view.customView.CircleProgressView
import com.test.airpodspowertool.view.customView.RoundRectProgressView

import java.util.Collections
import java.util.LinkedList

/**
 * Holds the application context passed by getInstance; the private constructor leaves creation to
 * that method.
 */
class RemoteViewController private constructor(val ctx: Context) {
    private val TAG = "RemoteViewController"

    /**
     * Size of one slot's progress bitmap, 55 by 40 dp; updateMainData doubles the width to 110 dp
     * to match mainProgress.
     */
    private val width: Int by lazy {
        DisplayUtil.dp2px(ctx, 55f)
    }

    private val height: Int by lazy {
        DisplayUtil.dp2px(ctx, 40f)
    }

    /**
     * One ring view shared by all slots: bindProgress sets its progress and charge state just
     * before each draw, so each bitmap shows only the values set for that slot.
     */
    private val progressCircle: CircleProgressView by lazy {
        CircleProgressView(ctx).apply {
            measure(this@RemoteViewController.width, this@RemoteViewController.height)
            layout(0, 0, this@RemoteViewController.width, this@RemoteViewController.height)
        }
    }

    private val mainProgress: RoundRectProgressView by lazy {
        RoundRectProgressView(ctx).apply {
            val width = DisplayUtil.dp2px(ctx, 110f)
            val height = DisplayUtil.dp2px(ctx, 40f)
            measure(width, height)
            layout(0, 0, width, height)
        }
    }

    /**
     * Slot 0 is the phone slot; the two-item widget binds slots 1 and 2 to left and right, while
     * the four-item widget fills all four in priority order.
     */
    private val viewArr: ArrayList<UserRemoteView> by lazy {
        arrayListOf(
            UserRemoteView(R.id.phoneLayout, R.id.phoneImg, R.id.phoneProgress),
            UserRemoteView(R.id.firstLayout, R.id.firstImg, R.id.firstProgress),
            UserRemoteView(R.id.secondLayout, R.id.secondImg, R.id.secondProgress),
            UserRemoteView(R.id.thirdLayout, R.id.thirdImg, R.id.thirdProgress),
        )
    }
    /**
     * Set by data changes, and by the flag setters when a value actually changes; commit acts only
     * while it is true and resets it, as does exit.
     */
    private var needRefresh = false
    /**
     * Keyed by priority, so a new entry with the same priority replaces the old one.
     */
    private val viewDataMap: HashMap<Int, RemoteViewData> by lazy { hashMapOf() }
    /** The entry each four-item slot last showed; its slots follow the listed order, so entries move. */
    private val fourItemSlotData = arrayOfNulls<RemoteViewData>(4)
    /**
     * Copy of the map values sorted highest priority first, rebuilt on each refreshing commit;
     * exit still reads it after the map is cleared.
     */
    private val dQueue: LinkedList<RemoteViewData> by lazy {
        LinkedList()
    }
    var needShowMainView = false
        set(value) {
            // Marks dirty only on a real change, e.g. false to true; setting the same value keeps
            // any earlier pending refresh.
            needRefresh = needRefresh || field != value
            field = value

        }
    var needShowWidget = false
        set(value) {
            needRefresh = needRefresh || field != value
            field = value
        }

    /**
     * Returns this so a call can chain into commit(); each entry is flagged so that its slot
     * redraws even if it did not move.
     */
    fun updateViewData(vararg data: RemoteViewData): RemoteViewController {
        data.forEach {
            viewDataMap[it.priority] = it
            it.needRefresh = true
        }
        needRefresh = true
        return this
    }

    /**
     * Takes priorities, not entries; removing an absent priority still marks the controller dirty.
     */
    fun removeViewData(vararg data: Int) {
        data.forEach {
            viewDataMap.remove(it)
        }
        needRefresh = true
    }

    /**
     * Draws straight into the two-item RemoteViews; it neither marks the controller dirty nor
     * calls refreshView.
     */
    fun updateMainData(data: RemoteViewData) {
        if (TwoItemWidget.hasWidget(ctx)) {
            // 110 by 40 dp, the size mainProgress was laid out at.
            val bitmap = Bitmap.createBitmap(width * 2, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            mainProgress.progress = data.progress
            mainProgress.draw(canvas)
            TwoItemWidget.getRemoteView(ctx).setImageViewBitmap(R.id.mainProgress, bitmap)
        }
    }

    /**
     * Synchronized so that two refreshes do not interleave on the shared queue and slot state.
     */
    @Synchronized
    fun commit() {
        if (needRefresh) {
            LogUtil.d(TAG, "Refresh view")
            val intent = Intent()
            // 会刷新所有Widget样式
            intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
            ctx.sendBroadcast(intent)
            dQueue.clear()
            viewDataMap.forEach {
                dQueue.add(it.value)
            }
            // Highest priority first, e.g. PHONE 100, BOTH 99, LEFT 98, RIGHT 97, CASE 96; the
            // four-item filter relies on BOTH coming before LEFT and RIGHT.
            Collections.sort(dQueue, ViewPriorityComparator())
            refreshTwoItemWidget()
            refreshFourItemWidget()
            // Cleared only after both widgets are drawn, since bindData reads these flags to
            // decide whether to redraw a slot.
            viewDataMap.forEach { it.value.needRefresh = false }
            // This also discards a dirty mark set by needShowWidget inside refreshTwoItemWidget,
            // so that change alone does not start another refresh.
            needRefresh = false
        }
    }

    private fun refreshTwoItemWidget() {
        if (TwoItemWidget.hasWidget(ctx)) {
            val remoteView = TwoItemWidget.getRemoteView(ctx)
            // A single entry hides the pods area. Otherwise the left and right slots are bound,
            // and a missing side gets null, which clears its slot.
            if (dQueue.size == 1) {
                needShowWidget = false
            } else {
                val left = viewArr[1]
                left.bindData(viewDataMap[PRIORITY_LEFT], remoteView)
                val right = viewArr[2]
                right.bindData(viewDataMap[PRIORITY_RIGHT], remoteView)
                remoteView.setViewVisibility(R.id.mainProgress, if (needShowMainView) View.VISIBLE else View.INVISIBLE)

            }
            remoteView.setViewVisibility(R.id.podsLayout, if (needShowWidget) View.VISIBLE else View.INVISIBLE)
            TwoItemWidget.refreshView(ctx)
        }
    }

    private fun refreshFourItemWidget(background: Int = R.drawable.bg_corner_24_gray) {
        if (FourItemWidget.hasWidget(ctx)) {
            val remoteView = FourItemWidget.getRemoteView(ctx)
            val uItemList = arrayListOf<RemoteViewData>()
            var red = false
            // Builds the slot list from the sorted queue: the phone entry always, BOTH only when
            // shown, and other entries only when shown, with LEFT and RIGHT also dropped once a
            // shown BOTH came first. Example: PHONE, shown BOTH, LEFT, RIGHT and CASE give PHONE,
            // BOTH, CASE, leaving the fourth slot empty.
            dQueue.forEach {
                when (it.priority) {
                    PRIORITY_BOTH -> {
                        if (it.isShowView) {
                            uItemList.add(it)
                            red = true
                        }
                    }
                    PRIORITY_PHONE -> {
                        uItemList.add(it)
                        remoteView.setTextViewText(R.id.phoneText, "${it.progress}%")
                    }
                    else -> {
                        if (it.isShowView) {
                            val isCaseUItem = it.priority != PRIORITY_LEFT && it.priority != PRIORITY_RIGHT
                            if (isCaseUItem) {
                                uItemList.add(it)
                            } else if (!red) {
                                // 已展示双耳电量时不再单独展示左右耳
                                uItemList.add(it)
                            }
                        }
                    }
                }
            }
            // The visibilities set here for slots 1 to 3 and for the phone text are set again
            // below from uItemList.size, which decides the final state.
            if (viewDataMap.size == 1) {
                viewArr.forEachIndexed { index, userRemoteView ->
                    if (index > 0) {
                        remoteView.setViewVisibility(userRemoteView.layoutId, View.INVISIBLE)
                    }
                }
                remoteView.setViewVisibility(R.id.phoneText, View.VISIBLE)
            } else {
                viewArr.forEach { userRemoteView ->
                    remoteView.setViewVisibility(userRemoteView.layoutId, View.VISIBLE)
                }
                remoteView.setViewVisibility(R.id.phoneText, View.INVISIBLE)
            }
            remoteView.setViewVisibility(R.id.phoneText, if (uItemList.size == 1) View.VISIBLE else View.INVISIBLE)
            viewArr.forEachIndexed { index, uRView ->
                val remoteData = if (index < uItemList.size) uItemList[index] else null
                // A move is detected by identity, not data-class equality, so a new but equal
                // entry is rebound; entries beyond the fourth get no slot.
                uRView.bindData(remoteData, remoteView, fourItemSlotData[index] !== remoteData)
                fourItemSlotData[index] = remoteData
                if (index > 0) remoteView.setViewVisibility(uRView.layoutId, if (uItemList.size == 1) View.INVISIBLE else View.VISIBLE)
            }
            // Gray by default; exit passes the red variant.
            remoteView.setInt(R.id.podsLayout, "setBackgroundResource", background)
            FourItemWidget.refreshView(ctx)
        }
    }

    fun exit() {
        // 会刷新所有Widget样式
        val intent = Intent()
        intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
        ctx.sendBroadcast(intent)
        this.needShowWidget = false
        this.needShowMainView = false
        // Must follow the two setters, which mark the controller dirty when they change a value.
        this.needRefresh = false
        // clearFourItemWidget reads only dQueue, which still holds the last committed entries
        // after the map is cleared.
        clearTwoItemWidget()
        clearFourItemWidget()
    }

    private fun clearTwoItemWidget() {
        if (TwoItemWidget.hasWidget(ctx)) {
            val remoteView = TwoItemWidget.getRemoteView(ctx)
            remoteView.setViewVisibility(R.id.podsLayout, View.INVISIBLE)
            TwoItemWidget.refreshView(ctx)
        }
        // Cleared with or without a two-item widget, so no stale entry survives exit.
        viewDataMap.clear()
    }

    private fun clearFourItemWidget() {
        if (FourItemWidget.hasWidget(ctx)) {
            var remoteData: RemoteViewData? = null
            // Acts only when the phone entry leads the queue; otherwise this method leaves the
            // four-item widget as last drawn.
            if (dQueue.isNotEmpty() && dQueue[0].priority == PRIORITY_PHONE) {
                remoteData = dQueue[0]
            }
            if (remoteData != null) {
                dQueue.clear()
                dQueue.add(remoteData)
                // The red background marks the stopped service; a running refresh sets the gray one.
                refreshFourItemWidget(R.drawable.bg_corner_24_gray_red)
            }
        }
    }

    /**
     * One widget slot, given by its layout, icon and progress view ids.
     */
    private inner class UserRemoteView(val layoutId: Int, val imgId: Int, val progressId: Int) {
        fun bindData(data: RemoteViewData?, rV: RemoteViews, moved: Boolean = false) {
            // Skips binding only when the data exists, was not marked by updateViewData and did not
            // move into this slot; a null entry still clears its slot.
            if (!moved && data?.needRefresh == false) return
            bindProgress(data, rV)
            if (data != null) {
                rV.setImageViewResource(imgId, data.img)
                rV.setViewVisibility(imgId, View.VISIBLE)
            } else {
                rV.setViewVisibility(imgId, View.INVISIBLE)
            }
        }

        private fun bindProgress(data: RemoteViewData?, rV: RemoteViews) {
            // A null or hidden entry draws an empty ring: progress 0 and no charge icon.
            val progress = if (data != null && data.isShowView) data.progress else 0
            val isCharging = if (data != null && data.isShowView) data.isShowIcon else false
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            progressCircle.setProgress(progress)
            progressCircle.setCharge(isCharging)
            progressCircle.draw(canvas)
            rV.setImageViewBitmap(progressId, bitmap)
        }
    }

    /**
     * A data class, so equality compares fields; needRefresh is its only mutable field, set by
     * updateViewData and cleared by commit.
     */
    data class RemoteViewData(
        @Priority
        val priority: Int = 0,
        val isShowView: Boolean = true,
        val img: Int = -1,
        val progress: Int = 0,
        val isShowIcon: Boolean = false,
        var needRefresh: Boolean = false,
    )

    private inner class ViewPriorityComparator : Comparator<RemoteViewData> {
        override fun compare(p0: RemoteViewData, p1: RemoteViewData): Int {
            // Sorts in descending order: compare(LEFT 98, PHONE 100) gives 2, so PHONE sorts
            // first.
            return p1.priority - p0.priority
        }
    }

    companion object {
        private const val PRIORITY_NONE = 0
        const val PRIORITY_PHONE = 100
        const val PRIORITY_BOTH = 99
        const val PRIORITY_LEFT = 98
        const val PRIORITY_RIGHT = 97
        const val PRIORITY_CASE = 96

        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.FUNCTION)
        annotation class Priority

        @Volatile
        private var instance: RemoteViewController? = null
        /**
         * Double-checked locking on the volatile field. The first caller's application context is
         * kept, so later ctx arguments are ignored and no Activity is retained.
         */
        fun getInstance(ctx: Context): RemoteViewController =
            instance ?: synchronized(this) {
                instance ?: RemoteViewController(ctx.applicationContext).also { instance = it }
            }
    }
}
