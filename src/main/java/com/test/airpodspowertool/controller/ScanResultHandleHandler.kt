/*
 * Receives the scan models' messages on the given looper and drives the widget views. Headset and
 * phone readings go to data processors built on first use, and screen messages start or stop the
 * Bluetooth scan. A repeating message commits the shared view controller each second. Every
 * message first rechecks permissions, and permission or scan failures end in handleExit.
 */
package com.test.airpodspowertool.controller

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message

import com.test.airpodspowertool.PowerWatcherService
import com.test.airpodspowertool.R
import com.test.airpodspowertool.controller.dataModel.BtScanModel
import com.test.airpodspowertool.controller.dataModel.PhoneBatteryScanModel
import com.test.airpodspowertool.controller.dataModel.ScreenModel
import com.test.airpodspowertool.controller.widgetController.FourItemWidget
import com.test.airpodspowertool.data.AirPodsInfo
import com.test.airpodspowertool.data.PhoneBatteryInfo
import com.test.airpodspowertool.dataProcessor.AirPodsDataProcessor
import com.test.airpodspowertool.dataProcessor.DeviceDataProcessor
import com.test.airpodspowertool.dataProcessor.PhoneBatteryDataProcessor
import com.test.airpodspowertool.util.LogUtil
import com.test.airpodspowertool.util.PermissionUtils
import com.test.airpodspowertool.util.ToastUtil

class ScanResultHandleHandler(val ctx: Context, val btScan: BtScanModel, batteryScan: PhoneBatteryScanModel, screenScan: ScreenModel, looper: Looper) : Handler(
    looper
) {


    companion object {
        //更新视图的what值
        private const val MSG_RefreshView = 0
        const val MSG_RefreshHeadSet = 1001
        const val MSG_RefreshPhoneBattery = 2000
        const val MSG_ScreenOn = 1
        const val MSG_ScreenOff = 2
        const val MSG_ScanError = -1
        const val MSG_ScanStop = -2
        
        //提交View更新的延时
        const val REFRESH_DELAY_TIME = 1000L
    }

    /**
     * Runs in the constructor, so all three models can post to this handler as soon as it exists,
     * and Bluetooth scanning starts at once.
     */
    init {
        btScan.handler = this
        btScan.requestStartBtScan()
        batteryScan.handler = this
        screenScan.handler = this
    }

    private val viewController by lazy { RemoteViewController.getInstance(ctx) }
    private val TAG = "WorkHandler"

    //耳机数据处理器
    private var apProcessor: DeviceDataProcessor<AirPodsInfo>? = null

    //手机数据处理器
    private var pbProcessor: DeviceDataProcessor<PhoneBatteryInfo>? = null

    private var isScreenOn = true

    /**
     * Starts the one-second refresh loop. Each call starts its own chain that keeps re-posting
     * itself, so call it once.
     */
    fun init() {
        sendEmptyMessageDelayed(MSG_RefreshView, REFRESH_DELAY_TIME)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        // Checked before every message, so a revoked permission is noticed on the next one-second
        // refresh at the latest. Any nonzero result shows a toast and calls handleExit.
        val result = PermissionUtils.checkAllPermissions(ctx)
        if (result != 0) {
            val text = ctx.getString(R.string.permission_exit)
            ToastUtil.show(ctx,text )
            handleExit()
            return
        }
        when (msg.what) {
            //耳机
            MSG_RefreshHeadSet -> {
                if (msg.obj is AirPodsInfo) {
                    val data = msg.obj as AirPodsInfo
                    // The processor is created on the first headset reading and then reused, so
                    // its state carries across updates. An obj of any other type is ignored.
                    if (apProcessor == null) {
                        apProcessor = AirPodsDataProcessor(ctx, viewController)
                    }

                    apProcessor!!.updateData(data)
                    LogUtil.d(TAG, data.toString())
                }
            }
            //手机
            MSG_RefreshPhoneBattery -> {
                if (pbProcessor == null) {
                    pbProcessor = PhoneBatteryDataProcessor(ctx, viewController)
                }

                // Unlike the headset branch, obj is cast without a type check, so senders must
                // attach a PhoneBatteryInfo.
                val data = msg.obj as PhoneBatteryInfo
                pbProcessor!!.updateData(data)

                LogUtil.d(TAG, data.toString())
            }
            //        广播接收者自定义的message请求开启和关闭扫描
            MSG_ScreenOn -> {
                btScan.requestStartBtScan()
                isScreenOn = true
            }
            MSG_ScreenOff -> {
                btScan.requestStopBtScan()
                isScreenOn = false
            }

            //            更新View
            MSG_RefreshView -> {
                viewController.commit()
                // Re-posting after the commit keeps the loop going; without it the view would be
                // committed only once.
                sendEmptyMessageDelayed(MSG_RefreshView, REFRESH_DELAY_TIME)
            }
            //            错误处理
            MSG_ScanError -> {
                val type = msg.arg1
                // An arg1 of 0 is ignored. Any other code, e.g. 3, is appended to the error text,
                // which then ends with 3, before exiting.
                if (type != 0) {
                    val text = ctx.getString(R.string.scan_error_exit) + type
                    ToastUtil.show(ctx, text)
                    handleExit()
                }
            }
            MSG_ScanStop -> {
                LogUtil.e("Device not scanned,service will stop")
                if(!FourItemWidget.hasWidget(ctx)){
                    handleExit()
                }
            }
        }
    }


    /**
     * The view controller is always told to exit. The service stops only when no FourItemWidget
     * remains, so while a widget exists the service stays up.
     */
    fun handleExit() {
        LogUtil.e("work thread handle exit")
        viewController.exit()
        if(!FourItemWidget.hasWidget(ctx)){
            PowerWatcherService.stopService(ctx)
        }
    }


}
