/*
 * Extension helpers for AutoflyMediaMetadata: toMap flattens its nullable string fields into a map
 * keyed by the attribute names above, and isTimeClose checks whether a given timestamp lies near
 * createdAt. Neither function changes the metadata. toMap emits only the fields that are set, so a
 * metadata object with every field null yields an empty map.
 */
@file:JvmName("AutoflyMediaMetadataKt")

package com.dorsalix.icarus.core_models.local

import kotlin.math.abs

/**
 * Each field is checked separately because the map holds only non-null Strings. A null field gets
 * no entry at all, so readers must treat a missing key as absent data, while an empty string is
 * still written. Every field has its own key, so no entry overwrites another.
 */
fun AutoflyMediaMetadata.toMap(): Map<String, String> {
    val map = mutableMapOf<String, String>()
    if (libraryItemId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_NEW_ITEM_ID] = libraryItemId
    }
    if (pilotId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_PILOT_ID] = pilotId
    }
    if (pilotName != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_PILOT_NAME] = pilotName
    }
    if (teamId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_TEAM_ID] = teamId
    }
    if (teamName != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_TEAM_NAME] = teamName
    }
    if (deviceId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_DEVICE_ID] = deviceId
    }
    if (deviceName != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_DEVICE_NAME] = deviceName
    }
    if (droneSerialNumber != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_DRONE_SERIAL_NUMBER] = droneSerialNumber
    }
    if (missionType != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_MISSION_TYPE] = missionType
    }
    if (missionId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_MISSION_ID] = missionId
    }
    if (missionName != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_MISSION_NAME] = missionName
    }
    if (taskId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_TASK_ID] = taskId
    }
    if (taskName != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_TASK_NAME] = taskName
    }
    if (jobId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_JOB_ID] = jobId
    }
    if (jobName != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_JOB_NAME] = jobName
    }
    if (blade != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_BLADE] = blade
    }
    if (bladeSerial != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_BLADE_SERIAL] = bladeSerial
    }
    if (bladeSide != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_BLADE_SIDE] = bladeSide
    }
    if (customMessage != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_CUSTOM_MESSAGE] = customMessage
    }
    if (workOrder != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_WORK_ORDER] = workOrder
    }
    if (poleId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_POLE_ID] = poleId
    }
    if (assetId != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_ASSET_ID] = assetId
    }
    if (appVersion != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_APP_VERSION] = appVersion
    }
    if (appCodeVersion != null) {
        map[AutoflyMediaMetadataExifAttributes.EXIF_APP_CODE_VERSION] = appCodeVersion
    }
    // Returns a new read-only map, so the builder stays private. Entries keep insertion order,
    // starting with the item id.
    return map.toMap()
}

/**
 * True only when both values are present and differ by at most threshold, inclusive, in either
 * direction. For example, createdAt 10000 and time 12900 differ by 2900, which is within 3000, so
 * the result is true; time 13001 differs by 3001, so the result is false.
 */
fun AutoflyMediaMetadata.isTimeClose(time: Long?, threshold: Long = 3000L): Boolean {
    return time != null && createdAt != null && abs(createdAt - time) <= threshold
}
