/*
 * Immutable flight log counts plus upload button flag, all defaulting to zero or false.
 */
package com.dorsalix.icarus.ui_common_compose

data class FlightLogsSummaryUiState(
    val total: Int = 0,
    val synced: Int = 0,
    val pending: Int = 0,
    val showUploadButton: Boolean = false,
)
