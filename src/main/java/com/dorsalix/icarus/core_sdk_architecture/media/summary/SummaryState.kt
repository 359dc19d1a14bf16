package com.dorsalix.icarus.core_sdk_architecture.media.summary

/**
 * Models the sync summary as no SD card, loading, error, or synced and total counts; isAllSynced
 * is also true when both counts are zero.
 */
sealed class SummaryState {
    object NoSDCard : SummaryState()

    object Loading : SummaryState()

    object Error : SummaryState()

    data class DataAvailable(val synced: Int, val total: Int) : SummaryState() {
        fun isEmpty(): Boolean = total == 0

        fun isAllSynced(): Boolean = synced == total
    }
}
