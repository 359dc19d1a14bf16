/*
 * Holds a device record for the database layer; the extension functions in DeviceEntityKt convert
 * it to and from the REST Device model.
 */
package com.dorsalix.icarus.core_database.models

import com.dorsalix.icarus.core_models.rest.DeviceTagAssignment

/**
 * Only id is non-null and has no default; every other field defaults to null.
 */
data class DeviceEntity(
    var createdAt: Long? = null,
    var updatedAt: Long? = null,
    var deviceId: String? = null,
    var userId: String? = null,
    var owner: String? = null,
    val id: String,
    val logo: String? = null,
    val name: String? = null,
    val description: String? = null,
    var usage: String? = null,
    var sourceUrlSet: Boolean? = null,
    var destUrlSet: Boolean? = null,
    var destUrl: String? = null,
    var skyChargeDeviceUUID: String? = null,
    var tags: List<DeviceTagAssignment>? = null
)
