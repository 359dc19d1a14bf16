/*
 * Maps device data field by field between the database entity and the REST Device model, in both
 * directions.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.Device

/**
 * Builds a new Device from the entity's stored values; the entity's id is always non-null here.
 */
fun DeviceEntity.asExternalModel() = Device(
    createdAt = createdAt,
    updatedAt = updatedAt,
    deviceId = deviceId,
    userId = userId,
    owner = owner,
    id = id,
    logo = logo,
    name = name,
    description = description,
    usage = usage,
    sourceUrlSet = sourceUrlSet,
    destUrlSet = destUrlSet,
    skyChargeDeviceUUID = skyChargeDeviceUUID,
    tags = tags
)
/**
 * A null Device id is stored as an empty string, because DeviceEntity's id is non-nullable.
 */
fun Device.asEntityModel() = DeviceEntity(
    createdAt = createdAt,
    updatedAt = updatedAt,
    deviceId = deviceId,
    userId = userId,
    owner = owner,
    id = id ?: "",
    logo = logo,
    name = name,
    description = description,
    usage = usage,
    sourceUrlSet = sourceUrlSet,
    destUrlSet = destUrlSet,
    skyChargeDeviceUUID = skyChargeDeviceUUID,
    tags = tags
)
