/*
 * Device record whose constructor fields are all nullable and default to null, so any subset can
 * be built; isDemo is declared in the body, so equals, hashCode, toString and copy ignore it.
 */
package com.dorsalix.icarus.core_models.rest

data class Device(
    var createdAt: Long? = null,
    var updatedAt: Long? = null,
    var deviceId: String? = null,
    var userId: String? = null,
    var owner: String? = null,
    val id: String? = null,
    val logo: String? = null,
    val name: String? = null,
    val description: String? = null,
    var usage: String? = null,
    var sourceUrlSet: Boolean? = null,
    var destUrlSet: Boolean? = null,
    var destUrl: String? = null,
    var skyChargeDeviceUUID: String? = null,
    var tags: List<DeviceTagAssignment>? = null
) {
    /**
     * Starts false on every instance, copies included, because copy() carries only constructor
     * properties.
     */
    var isDemo: Boolean = false

    /**
     * A land request is needed only when the device carries a SkyCharge device UUID.
     */
    val needToSendLandRequest: Boolean
        get() = skyChargeDeviceUUID.isNullOrEmpty().not()

}
