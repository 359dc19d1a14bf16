/*
 * Converts field by field, under the same names, between AutoflyMediaMetadata and
 * MediaMetadataEntity. The JvmName annotation lets Java callers reach both functions as static
 * methods of MediaMetadataEntityKt. Going from entity to model and back keeps every field. Going
 * from model to entity and back keeps every field except a null id.
 */
@file:JvmName("MediaMetadataEntityKt")

package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata

/**
 * The entity's id cannot be null, so a missing model id becomes 0L. For example, a model with id
 * null yields an entity with id 0, and toModel on that entity gives id 0, not null. Every other
 * value passes through as is, nulls included.
 */
fun AutoflyMediaMetadata.toEntity(): MediaMetadataEntity = MediaMetadataEntity(
    id = this.id ?: 0L,
    libraryItemId = this.libraryItemId,
    createdAt = this.createdAt,
    fileIndex = this.fileIndex,
    djiFileName = this.djiFileName,
    pilotId = this.pilotId,
    pilotName = this.pilotName,
    teamId = this.teamId,
    teamName = this.teamName,
    deviceId = this.deviceId,
    deviceName = this.deviceName,
    droneSerialNumber = this.droneSerialNumber,
    missionType = this.missionType,
    missionId = this.missionId,
    missionName = this.missionName,
    taskId = this.taskId,
    taskName = this.taskName,
    jobId = this.jobId,
    jobName = this.jobName,
    blade = this.blade,
    bladeSerial = this.bladeSerial,
    bladeSide = this.bladeSide,
    customMessage = this.customMessage,
    workOrder = this.workOrder,
    poleId = this.poleId,
    assetId = this.assetId,
    potentialDjiFileName = this.potentialDjiFileName,
    appVersion = this.appVersion,
    appCodeVersion = this.appCodeVersion,
)

/**
 * The id is passed straight across from the entity and is never null. As a result, a model built
 * here always carries an id, even if it is 0 from the null default in toEntity.
 */
fun MediaMetadataEntity.toModel(): AutoflyMediaMetadata = AutoflyMediaMetadata(
    id = this.id,
    libraryItemId = this.libraryItemId,
    createdAt = this.createdAt,
    fileIndex = this.fileIndex,
    djiFileName = this.djiFileName,
    pilotId = this.pilotId,
    pilotName = this.pilotName,
    teamId = this.teamId,
    teamName = this.teamName,
    deviceId = this.deviceId,
    deviceName = this.deviceName,
    droneSerialNumber = this.droneSerialNumber,
    missionType = this.missionType,
    missionId = this.missionId,
    missionName = this.missionName,
    taskId = this.taskId,
    taskName = this.taskName,
    jobId = this.jobId,
    jobName = this.jobName,
    blade = this.blade,
    bladeSerial = this.bladeSerial,
    bladeSide = this.bladeSide,
    customMessage = this.customMessage,
    workOrder = this.workOrder,
    poleId = this.poleId,
    assetId = this.assetId,
    potentialDjiFileName = this.potentialDjiFileName,
    appVersion = this.appVersion,
    appCodeVersion = this.appCodeVersion,
)
