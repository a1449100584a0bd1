/*
 * A phone battery reading whose model is set to phone at construction. Equality checks the level
 * and charging state and ignores creation time and image.
 */
package com.test.airpodspowertool.data

import com.test.airpodspowertool.R

class PhoneBatteryInfo(
    val battery: Int = 0,
    val isCharge: Boolean = false
) : DeviceInfo() {

    val imgRes = R.drawable.phone

    init {
        deviceModel = MODEL_PHONE
    }

    override fun equals(other: Any?): Boolean {
        return super.equals(other) && other is PhoneBatteryInfo
                && other.battery == battery && other.isCharge == isCharge
    }

    override fun toString(): String {
        return "Phone battery is $battery, is chargeing $isCharge"
    }
}
