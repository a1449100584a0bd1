/*
 * Turns raw LE scan results into AirPodsInfo messages for the inherited handler. Results must pass
 * a manufacturer-data filter, and they are kept while within RECENT_BEACONS_MAX_T_NS of the newest
 * one; the strongest kept result is parsed and posted. requestStartBtScan and requestStopBtScan
 * share isScanning and scanStartTime with timeoutCheck, which runs on the same handler and is
 * removed on every stop. PowerWatcherService.lastSeenConnected is written when a non-empty info is
 * parsed and read by timeoutCheck, so each sighting keeps the scan alive.
 */
package com.test.airpodspowertool.controller.dataModel

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.test.airpodspowertool.PowerWatcherService
import com.test.airpodspowertool.controller.ScanResultHandleHandler
import com.test.airpodspowertool.data.AirPodsInfo

/**
 * Scans the AirPods' proximity-pairing beacons over Bluetooth LE and sends the strongest recent
 * one as MSG_RefreshHeadSet; its receiver starts and stops the scan with the Bluetooth adapter.
 */
@SuppressLint("MissingPermission")
class BtScanModel(ctx: Context) : DataModel(ctx) {
    companion object {
        //苹果的厂商id
        private const val APPLE_ID = 76
        /**
         * Beacons weaker than this many dBm are dropped unless the test function is on, so -55
         * passes and -80 does not.
         */
        private const val MIN_RSSI = -60
    }

    /**
     * Null when the system has no BluetoothManager or no adapter; both request methods then do
     * nothing.
     */
    private val adapter: BluetoothAdapter? by lazy {
        (ctx.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
    }

    /**
     * Blocks a second startScan while one runs, and is cleared on every stop, even when no scanner
     * is left to stop.
     */
    private var isScanning = false
    /**
     * Floor for the timeout, so a lastSeenConnected of 0 or one left from an earlier scan can't
     * end a new scan before a full SCAN_TIMEOUT has passed since it began.
     */
    private var scanStartTime = 0L

    //最近的beacon，时间戳都在最新一个的RECENT_BEACONS_MAX_T_NS之内
    private val recentBeacons = ArrayList<ScanResult>()

    /**
     * Kept as one instance because stopScan only stops the scan that was started with the same
     * callback.
     */
    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            handleResult(result)
        }

        override fun onScanFailed(errorCode: Int) {
            // The error code travels in arg1 of MSG_ScanError.
            handler?.obtainMessage(ScanResultHandleHandler.MSG_ScanError, errorCode, 0)?.sendToTarget()
        }
    }

    /**
     * Runs every SCAN_TIMEOUT while scanning; once no AirPods have been seen for SCAN_TIMEOUT,
     * counted from the later of the last sighting and the scan's start, the scan stops.
     */
    private val timeoutCheck = object : Runnable {
        override fun run() {
            val lastSeen = Math.max(PowerWatcherService.lastSeenConnected, scanStartTime)
            // Example with SCAN_TIMEOUT as T: the scan starts at 2 s and AirPods are last seen at
            // 5 s. The check at 2 s + T finds less than T since 5 s and reposts itself; the check
            // at 2 s + 2T stops the scan if T is at least 3 s.
            if (SystemClock.elapsedRealtime() - lastSeen >= PowerWatcherService.SCAN_TIMEOUT) {
                // requestStopBtScan also removes this runnable, so nothing is reposted after a
                // stop.
                requestStopBtScan()
                handler?.sendEmptyMessage(ScanResultHandleHandler.MSG_ScanStop)
            } else {
                handler?.postDelayed(this, PowerWatcherService.SCAN_TIMEOUT)
            }
        }
    }

    fun requestStartBtScan() {
        val adapter = adapter ?: return
        // Bluetooth being off is not an error here, because the STATE_ON broadcast calls this
        // method again later.
        if (!adapter.isEnabled || isScanning) return
        val scanner = adapter.bluetoothLeScanner ?: return
        // An all-ones mask means both given bytes of the manufacturer data must match exactly; the
        // length is not filtered, so handleResult checks it.
        val filter = ScanFilter.Builder()
            .setManufacturerData(APPLE_ID, byteArrayOf(0x07, 0x19), byteArrayOf(-1, -1))
            .build()
        val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
        scanner.startScan(listOf(filter), settings, scanCallback)
        // Set only after startScan has been called; the first timeout check is then queued one
        // SCAN_TIMEOUT later.
        isScanning = true
        scanStartTime = SystemClock.elapsedRealtime()
        handler?.postDelayed(timeoutCheck, PowerWatcherService.SCAN_TIMEOUT)
    }

    fun requestStopBtScan() {
        // Removing a pending check first keeps a stop followed by a restart from leaving two
        // checks queued.
        handler?.removeCallbacks(timeoutCheck)
        isScanning = false
        // With Bluetooth off there is no scanner, and no scan left to stop.
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    private fun handleResult(result: ScanResult) {
        val data = result.scanRecord?.getManufacturerSpecificData(APPLE_ID) ?: return
        // Any other length or first byte is dropped before it can enter recentBeacons.
        if (data.size != 27 || data[0] != 0x07.toByte()) return
        // Only pods close by count, unless the test function takes any in range.
        if (result.rssi < MIN_RSSI && !PowerWatcherService.isUseTestFunction) return
        recentBeacons.add(result)
        // The maximum is taken rather than the last one added, since timestamps need not arrive in
        // order.
        val newest = recentBeacons.maxOf { it.timestampNanos }
        // Trimming is measured from the newest timestamp, not from the clock, so an old strong
        // beacon leaves only when a beacon more than RECENT_BEACONS_MAX_T_NS newer arrives. The
        // newest always stays, so the list is never empty for the reduce below.
        recentBeacons.removeAll { newest - it.timestampNanos > PowerWatcherService.RECENT_BEACONS_MAX_T_NS }
        // Of equally strong beacons the later one counts.
        val strongest = recentBeacons.reduce { best, it -> if (it.rssi >= best.rssi) it else best }
        // The non-null assertions hold because every stored result passed the null checks on
        // entry. Each byte becomes two uppercase hex digits, so 27 bytes give 54 characters.
        val hex = strongest.scanRecord!!.getManufacturerSpecificData(APPLE_ID)!!.joinToString("") { "%02X".format(it) }
        val info = AirPodsInfo().apply { setData(hex) }
        // An info in its init status is posted nowhere and leaves lastSeenConnected unchanged.
        if (info.isInitStatus()) return
        // Only a non-empty info counts as a sighting for timeoutCheck; an empty one is still
        // posted.
        if (!info.isEmpty()) {
            PowerWatcherService.lastSeenConnected = SystemClock.elapsedRealtime()
        }
        handler?.obtainMessage(ScanResultHandleHandler.MSG_RefreshHeadSet, info)?.sendToTarget()
    }

    override fun getIntentFilter(): IntentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)

    /**
     * Lazy so that getReceiver hands out the same receiver object on every call.
     */
    private val btStateReceiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, pIntent: Intent?) {
                // Turning states, and a missing extra that reads as ERROR, fall through unhandled.
                when (pIntent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> requestStartBtScan()
                    BluetoothAdapter.STATE_OFF -> requestStopBtScan()
                }
            }
        }
    }

    override fun getReceiver(): BroadcastReceiver = btStateReceiver
}
