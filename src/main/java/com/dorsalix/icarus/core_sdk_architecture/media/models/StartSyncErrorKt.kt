/*
 * Turns a StartSyncError into text for the user: the four fixed cases load a localized string
 * resource through the given Context, while ErrorHappened returns its own message unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import android.content.Context

import com.dorsalix.icarus.core_sdk_architecture.R

/**
 * The when is exhaustive over the sealed class, so a new subclass fails to compile until it gets a
 * branch here.
 */
fun StartSyncError.message(context: Context): String = when (this) {
    is StartSyncError.AlreadySyncing -> {
        context.getString(R.string.already_syncing)
    }

    is StartSyncError.DroneDisconnected -> {
        context.getString(R.string.product_disconnected)
    }

    is StartSyncError.MetadataNotMapped -> {
        context.getString(R.string.menu_media_metadata_mapping_needed_description)
    }

    is StartSyncError.EverythingSynced -> {
        context.getString(R.string.everything_is_synced)
    }

    is StartSyncError.ErrorHappened -> {
        // This is the smart-cast ErrorHappened property, not a recursive call.
        message
    }
}
