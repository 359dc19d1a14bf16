/*
 * Immutable inputs for one RTK landing step: target heading and distance, a heading-change flag,
 * movement config, and default-constructed stick data.
 */
package com.dorsalix.icarus.core_sdk_architecture.land.rtk

import com.dorsalix.icarus.core_models.local.MovementChangeValuesConfig
import com.dorsalix.icarus.core_models.local.VirtualStickData

data class LandingRTKModel(
    val targetHeadingRelativeDrone: Double,
    val distanceCm: Float,
    val needChangeHeading: Boolean,
    val movementConfig: MovementChangeValuesConfig,
    val virtualStickData: VirtualStickData = VirtualStickData()
)
