package com.dorsalix.icarus.core_models.local.mission

/**
 * Container for info about the drone that executes the mission.
 *
 * @param droneEnumValue - [dji.common.product.Model.value]
 * @param droneSubEnumValue - [dji.sdk.base.BaseProduct.getSubModel().value]
 */
data class DroneInfo(
    val droneEnumValue: Int,
    val droneSubEnumValue: Int? = null
)
