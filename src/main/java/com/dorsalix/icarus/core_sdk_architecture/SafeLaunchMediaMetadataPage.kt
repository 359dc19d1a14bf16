/*
 * Runs applyMetadataToMediaFile for one file in a child coroutine that carries the do-nothing
 * handler. It suspends until that child finishes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyMediaMetadata
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.safeLaunchMediaMetadataPage(
    mediaFiles: List<MediaFileExifMapper>,
    index: Ref.IntRef,
    manager: AutoflyMediaExifManager,
    metadataInstances: List<AutoflyMediaMetadata?>?
) {
    // join keeps the caller suspended until this file is processed, so successive calls do not
    // overlap.
    launch(SafeLaunchExceptionHandler(CoroutineExceptionHandler)) {
        applyMetadataToMediaFile(mediaFiles, index, manager, metadataInstances)
    }.join()
}
