package com.test.airpodspowertool.util

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.os.ParcelUuid

class BtUtil {
    companion object {
        private val AIRPODS_UUID = ParcelUuid.fromString("74ec2172-0bad-4d01-8f77-997b2be0722a")

        /**
         * True when the device lists the AirPods service UUID; a device with no known UUIDs fails.
         */
        @SuppressLint("MissingPermission")
        fun checkUUID(device: BluetoothDevice): Boolean {
            // ParcelUuid compares by value, so any instance with the same UUID matches.
            return device.uuids?.contains(AIRPODS_UUID) ?: false
        }
    }
}
