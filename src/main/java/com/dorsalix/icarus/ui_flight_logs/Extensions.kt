/*
 * Maps each flight log sync status to a display string and a color resource, resolved through the
 * given context. Every enum value has its own branch in both `when` expressions, so adding a
 * status needs a branch in each.
 */
package com.dorsalix.icarus.ui_flight_logs

import android.content.Context
import androidx.core.content.ContextCompat
import com.dorsalix.icarus.core_models.local.FlightLogSyncStatus

fun FlightLogSyncStatus.visibleName(context: Context) = context.getString(
    when (this) {
        FlightLogSyncStatus.SYNCED -> R.string.synced
        FlightLogSyncStatus.NOT_SYNCED -> R.string.not_synced
        FlightLogSyncStatus.LOCAL_SYNCED_REMOTE_NOT -> R.string.locally_synced_remote_not
        FlightLogSyncStatus.PENDING -> R.string.pending
    }
)

fun FlightLogSyncStatus.visibleColor(context: Context) = ContextCompat.getColor(
    context,
    when (this) {
        FlightLogSyncStatus.SYNCED -> R.color.autofly_green
        // Pending and locally-synced-but-remote-not share the accent color and differ only by
        // their text.
        FlightLogSyncStatus.PENDING -> R.color.accent
        FlightLogSyncStatus.NOT_SYNCED -> R.color.seek_bar_background
        FlightLogSyncStatus.LOCAL_SYNCED_REMOTE_NOT -> R.color.accent
    }
)
