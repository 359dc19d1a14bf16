/*
 * Describes one media file's metadata, with most fields mapped by Gson from JSON keys prefixed
 * with UL onto plain property names. Every field is nullable with a null default, so records with
 * missing keys still build. Computed getters read these fields and store nothing: one checks
 * whether the task, job and blade details are all set, and another derives the file name without
 * its extension.
 */
package com.dorsalix.icarus.core_models.local

import com.google.gson.annotations.SerializedName

data class AutoflyMediaMetadata(
    val id: Long? = null,
    val libraryItemId: String? = null,
    val createdAt: Long? = null,
    val fileIndex: Int? = null,
    val djiFileName: String? = null,
    @SerializedName("ULPilotId") val pilotId: String? = null,
    @SerializedName("ULPilotName") val pilotName: String? = null,
    @SerializedName("ULTeamId") val teamId: String? = null,
    @SerializedName("ULTeamName") val teamName: String? = null,
    @SerializedName("ULDeviceId") val deviceId: String? = null,
    @SerializedName("ULDeviceName") val deviceName: String? = null,
    @SerializedName("ULDroneSerialNumber") val droneSerialNumber: String? = null,
    @SerializedName("ULMissionType") val missionType: String? = null,
    @SerializedName("ULMissionId") val missionId: String? = null,
    @SerializedName("ULMissionName") val missionName: String? = null,
    @SerializedName("ULTaskId") val taskId: String? = null,
    @SerializedName("ULTaskName") val taskName: String? = null,
    @SerializedName("ULJobId") val jobId: String? = null,
    @SerializedName("ULJobName") val jobName: String? = null,
    @SerializedName("ULBlade") val blade: String? = null,
    @SerializedName("ULBladeSerial") val bladeSerial: String? = null,
    @SerializedName("ULBladeSide") val bladeSide: String? = null,
    @SerializedName("ULCustomMessage") val customMessage: String? = null,
    @SerializedName("ULWorkOrder") val workOrder: String? = null,
    @SerializedName("ULPoleId") val poleId: String? = null,
    @SerializedName("ULAssetId") val assetId: String? = null,
    val potentialDjiFileName: String? = null,
    @SerializedName("ULVersion") val appVersion: String? = null,
    @SerializedName("ULCodeVersion") val appCodeVersion: String? = null,
) {

    private val taskPresent: Boolean
        get() = taskId != null && taskName != null

    private val jobPresent: Boolean
        get() = jobId != null && jobName != null

    // Requires only blade and bladeSide; bladeSerial may stay null and this still returns true.
    private val turbineConfigPresent: Boolean
        get() = blade != null && bladeSide != null

    // True only when taskId, taskName, jobId, jobName, blade and bladeSide are all non-null; any
    // non-null value counts, blank strings included.
    fun isFlightPathBladeInspection(): Boolean {
        return taskPresent && jobPresent && turbineConfigPresent
    }

    // Cuts at the last dot, so "DJI_0001.JPG" gives "DJI_0001" and "a.b.mp4" gives "a.b"; a name
    // with no dot comes back whole, and a null djiFileName yields null.
    val fileNameWithoutExtension: String?
        get() = djiFileName?.substringBeforeLast('.')
}
