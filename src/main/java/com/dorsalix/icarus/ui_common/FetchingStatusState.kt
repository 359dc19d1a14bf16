package com.dorsalix.icarus.ui_common

import com.dorsalix.icarus.core_models.local.FetchingStatus
import kotlinx.coroutines.Job

/**
 * Fetching [status] together with its [job] and [displayJob]
 */
data class FetchingStatusState(
    var status: FetchingStatus,
    var job: Job? = null,
    var displayJob: Job? = null
)
