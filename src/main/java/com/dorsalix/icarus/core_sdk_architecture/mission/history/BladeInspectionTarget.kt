/*
 * Carries the job, task, blade and side names and ids for one inspection; the blade serial may be
 * null.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.history

internal data class BladeInspectionTarget(
    val jobId: String,
    val jobName: String,
    val taskId: String,
    val taskName: String,
    val bladeName: String,
    val bladeSerial: String?,
    val sideName: String
)
