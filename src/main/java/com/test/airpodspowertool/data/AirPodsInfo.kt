/*
 * Holds one headset reading decoded from a beacon hex string: left, right and case status values,
 * their charging flags, and the in-ear flags. Status values from 0 to 10 count as connected and
 * map to tens of percent. The default of 15 marks a reading that was never set.
 */
package com.test.airpodspowertool.data

import com.test.airpodspowertool.R

class AirPodsInfo : DeviceInfo() {
    var chargeL = false
    var chargeR = false
    var chargeCase = false
    var inEarL = false
    var inEarR = false

    var leftStatus: Int = 15
    var rightStatus: Int = 15
    var caseStatus: Int = 15

    fun isEmpty(): Boolean {
        return !isLeftConnected() && !isRightConnected() && !isCaseConnected()
    }

    fun isLeftConnected(): Boolean {
        return leftStatus <= 10
    }

    /**
     * A status of 10 gives 100 and 7 gives 70; anything above 10, such as the default 15, gives 0.
     */
    fun getLeftBattery(): Int {
        return when (leftStatus) {
            10 -> 100
            in 0..10 -> leftStatus * 10
            else -> 0
        }
    }

    fun getLeftRes(): Int {
        return R.drawable.pro_left
    }

    fun isRightConnected(): Boolean {
        return rightStatus <= 10
    }

    fun getRightBattery(): Int {
        return when (rightStatus) {
            10 -> 100
            in 0..10 -> rightStatus * 10
            else -> 0
        }
    }

    fun getRightRes(): Int {
        return R.drawable.pro_right
    }

    fun isCaseConnected(): Boolean {
        return caseStatus <= 10
    }

    fun getCaseBattery(): Int {
        return when (caseStatus) {
            10 -> 100
            in 0..10 -> caseStatus * 10
            else -> 0
        }
    }

    fun getCaseRes(): Int {
        return R.drawable.pro_case
    }

    override fun isInitStatus(): Boolean {
        return leftStatus == 0x0F && rightStatus == 0x0F && caseStatus == 0x0F
    }

    /**
     * True when both pods agree on connection and on charging, e.g. both connected and neither
     * charging.
     */
    fun isPodsSameStatus(): Boolean {
        return isLeftConnected() == isRightConnected() && chargeL == chargeR
    }

    /**
     * Reports the weaker pod: 80 and 30 give 30.
     */
    fun getBothBattery(): Int {
        return Math.min(getLeftBattery(), getRightBattery())
    }

    fun getBothCharge(): Boolean {
        return chargeL || chargeR
    }

    fun getBothRes(): Int {
        return R.drawable.pro_both
    }


    /**
     * 解析beacon数据
     */
    fun setData(hex: String) {
        // Each field comes from one hex character at a fixed index, so the string needs at least
        // 16 characters with hex digits at those indices, or parsing throws. Bit 0x02 of index 10
        // decides whether index 12 or 13 is the left pod, and the charge and in-ear bits swap with
        // it. For example, '2' at index 10 makes index 13 the left status.
        val i10 = Integer.parseInt(hex[10].toString(), 16)
        val isLeftPrimary = i10 and 0x02 == 0

        val i14 = Integer.parseInt(hex[14].toString(), 16)

        val i11 = Integer.parseInt(hex[11].toString(), 16)
        leftStatus = Integer.parseInt(hex[if (isLeftPrimary) 12 else 13].toString(), 16)
        rightStatus = Integer.parseInt(hex[if (isLeftPrimary) 13 else 12].toString(), 16)
        chargeL = i14 and (if (isLeftPrimary) 0x02 else 0x01) != 0
        chargeR = i14 and (if (isLeftPrimary) 0x01 else 0x02) != 0
        inEarL = i11 and (if (isLeftPrimary) 0x08 else 0x02) != 0
        inEarR = i11 and (if (isLeftPrimary) 0x02 else 0x08) != 0
        caseStatus = Integer.parseInt(hex[15].toString(), 16)
        chargeCase = i14 and 0x04 != 0
        // Only 'E' at index 7 selects the Pro model; any other character gives the normal one.
        deviceModel = if (hex[7] == 'E') DeviceInfo.MODEL_AIRPODS_PRO else DeviceInfo.MODEL_AIRPODS_NORMAL
    }

    /**
     * The in-ear flags and chargeCase take no part, so readings that differ only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other) && (other is AirPodsInfo) && other.leftStatus == leftStatus
                && other.rightStatus == rightStatus && other.caseStatus == caseStatus
                && other.chargeL == chargeL && other.chargeR == chargeR
    }

    override fun toString(): String {
        return "Left:${leftStatus}${if (chargeL) "+" else ""}${if (inEarL) "in" else "out"}\n" +
                "Right:${rightStatus}${if (chargeR) "+" else ""}${if (inEarR) "in" else "out"}\n" +
                "Case:${caseStatus}${if (chargeCase) "+" else ""}\n" +
                "Model:$deviceModel"
    }

}
