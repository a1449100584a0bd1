/*
 * Base for device readings: it stamps the creation time and carries a model string that defaults
 * to none. Equality compares the model alone, and subclasses add their own fields to it.
 */
package com.test.airpodspowertool.data

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

abstract class DeviceInfo {
    val createTime: Long = System.currentTimeMillis()

    var deviceModel: String = MODEL_NONE

    override fun equals(other: Any?): Boolean {
        return if (other === this) true
        else if (other is DeviceInfo) this.deviceModel == other.deviceModel
        else false
    }

    companion object {
        const val MODEL_PHONE = "phone"
        const val MODEL_AIRPODS_PRO = "airpodspro"
        const val MODEL_AIRPODS_NORMAL = "airpods"
        const val MODEL_NONE = "none"

        /**
         * SOURCE retention keeps Model out of compiled classes, so it only marks model strings in
         * source.
         */
        @Retention(AnnotationRetention.SOURCE)
        @Target(
            AnnotationTarget.FIELD,
            AnnotationTarget.FUNCTION,
            AnnotationTarget.VALUE_PARAMETER
        )
        annotation class Model
    }

    //    用于判断是否为初始化的数据（各项值均为15）
    open fun isInitStatus(): Boolean = false
}
