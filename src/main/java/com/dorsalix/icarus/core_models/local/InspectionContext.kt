/*
 * Holds optional mission, task, job and blade details of an inspection, which Gson reads and
 * writes under short JSON keys, plus a check for whether any shown value is set.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName
import com.dorsalix.icarus.core_models.rest.TaskType

/**
 * Every field defaults to null, so absent JSON keys leave nulls. anyDataPresent skips missionType
 * and taskType, so a context holding only those reports false.
 */
data class InspectionContext(
    @SerializedName("mId")  val missionId: String? = null,
    @SerializedName("mNm")  val missionName: String? = null,
    @SerializedName("mType") val missionType: String? = null,
    @SerializedName("tId") val taskId: String? = null,
    @SerializedName("tNm") val taskName: String? = null,
    @SerializedName("tType") val taskType: TaskType? = null,
    @SerializedName("jId") val jobId: String? = null,
    @SerializedName("jNm") val jobName: String? = null,
    @SerializedName("bld") val blade: String? = null,
    @SerializedName("bldSerial") val bladeSerial: String? = null,
    @SerializedName("bldSide") val bladeSide: String? = null,
    @SerializedName("com") val userComment: String? = null,
) {
    // A helper to know if there is any data at all to display
    val anyDataPresent: Boolean
        get() = missionId != null || missionName != null || taskId != null || taskName != null || jobId != null || jobName != null || blade != null || bladeSerial != null || bladeSide != null || userComment != null
}
