/*
 * Polls the drone and sync state and keeps trying to reset media mode. It stops when a reset
 * succeeds, no product is initialised, the device is not in media mode, or the given scope stops
 * being active. While a sync or a metadata update is running it waits 5000 ms per pass. After a
 * failed reset it waits 500 ms. Every flag is read again on each pass.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_sdk_architecture.media.AutoflySyncSDKManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

import timber.log.Timber

/**
 * Retries media mode reset until successful.
 *
 * @param syncManager The sync manager instance.
 * @param model The view model instance.
 */
internal class MediaModeRetryFlow(
    private val syncManager: AutoflySyncSDKManager<*>,
    private val model: AutoflyDroneViewModel,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        while (scope.isActive) {
            val syncing = syncManager.isSyncing
            // A null exifManager counts as not updating, because the safe call gives null and null
            // is not equal to true.
            val updating = model.exifManager?.isUpdatingFilesMetadata == true
            Timber.tag(AutoflyDroneViewModel.TAG)
                .d(
                    "startMediaModeRetryFlow: checking media mode, productInit: ${model.djiManager.isProductInit()}, isSyncing: $syncing, isUpdatingFilesMetadata: $updating, isInMediaMode: ${syncManager.isInMediaMode}"
                )
            // This check comes before the busy wait, so losing the product ends the loop even
            // during a sync.
            if (!model.djiManager.isProductInit()) {
                Timber.tag(AutoflyDroneViewModel.TAG)
                    .d("startMediaModeRetryFlow: no product, nothing to reset")
                break
            }
            if (syncing || updating) {
                delay(5000)
                continue
            }
            // Media mode is checked only once nothing is busy, so a sync that leaves media mode
            // ends the loop here.
            if (!syncManager.isInMediaMode) {
                Timber.tag(AutoflyDroneViewModel.TAG)
                    .d("startMediaModeRetryFlow: not in media mode, nothing to reset")
                break
            }
            if (
                model.resetMediaModeOrFalse(
                    sync = syncManager
                )
            ) {
                Timber.tag(AutoflyDroneViewModel.TAG)
                    .d("startMediaModeRetryFlow: media mode reset successfully")
                break // success, exit the loop on success
            }
            // Reached only when the reset returned false; the next pass re-checks the product and
            // busy flags before retrying.
            delay(500)
        }
    }
}
