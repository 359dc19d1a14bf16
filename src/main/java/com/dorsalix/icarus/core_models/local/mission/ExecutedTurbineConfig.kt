/*
 * Pairs a TurbineInspectionConfig with its job, flight path and mission IDs.
 */
package com.dorsalix.icarus.core_models.local.mission

data class ExecutedTurbineConfig(
    val jobId: String,
    val flightPathId: String,
    val missionId: String,
    val config: TurbineInspectionConfig
)
