package com.dorsalix.icarus.core_models.local.mission.db_models

/**
 * Task counts of a job: total, in progress and completed.
 */
data class JobTasksCountDTO(val jobId: String, val tasksCount: Int, val inProgressCount: Int, val completedCount: Int)
