/*
 * One loaded page of flight log items, plus a flag saying whether more local files remain.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto

data class FlightLogPageData(
    val page: Int,
    val items: List<AutoflyFlightLogItemDto>,
    val hasMoreLocalFiles: Boolean
)
