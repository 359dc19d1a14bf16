/*
 * Summary of one job for display, with its task total, optional completed and in-progress counts,
 * and cache status.
 */
package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.local.CacheDataStatus

data class JobUIWrapper(
    val jobId: String,
    val jobName: String,
    val jobDate:String? = null,
    val tasksCount: Int,
    val completedCount: Int?,
    val inProgressCount: Int?,
    val dataStatus: CacheDataStatus
)
