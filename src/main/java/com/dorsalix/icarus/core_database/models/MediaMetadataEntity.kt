/*
 * Holds one media item's metadata as a flat record, with a required numeric id and every other
 * field optional.
 */
package com.dorsalix.icarus.core_database.models

/**
 * Only id lacks a default, so a record can be built from an id alone and the rest left null. Being
 * a data class, it compares and hashes by all 30 fields, so two records with the same id but one
 * differing field are not equal.
 */
data class MediaMetadataEntity(
    val id: Long,
    val libraryItemId: String? = null,
    val createdAt: Long? = null,
    val fileIndex: Int? = null,
    val djiFileName: String? = null,
    val pilotId: String? = null,
    val pilotName: String? = null,
    val teamId: String? = null,
    val teamName: String? = null,
    val deviceId: String? = null,
    val deviceName: String? = null,
    val droneSerialNumber: String? = null,
    val missionType: String? = null,
    val missionId: String? = null,
    val missionName: String? = null,
    val taskId: String? = null,
    val taskName: String? = null,
    val jobId: String? = null,
    val jobName: String? = null,
    val blade: String? = null,
    val bladeSerial: String? = null,
    val bladeSide: String? = null,
    val customMessage: String? = null,
    val workOrder: String? = null,
    val poleId: String? = null,
    val assetId: String? = null,
    val potentialDjiFileName: String? = null,
    val appVersion: String? = null,
    val appCodeVersion: String? = null
)
