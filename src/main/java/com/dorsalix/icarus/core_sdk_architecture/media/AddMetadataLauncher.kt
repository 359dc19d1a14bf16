/*
 * Runs the metadata-adding work in a child coroutine of the receiver scope and suspends until that
 * child finishes. The child carries an AddMetadataExceptionHandler that shares the same result
 * Ref, so callers read the outcome from that Ref afterward.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AddMetadataLauncher(
    private val result: Ref.ObjectRef<AddMetadataResult?>,
    private val i: Int,
    private val manager: AutoflyUploadMediaManager,
    private val media: AutoflyMedia
) {

    /**
     * Member extension, so callers need this launcher in scope plus a CoroutineScope receiver to
     * invoke it.
     */
    suspend fun CoroutineScope.launchMetadata() {
        launch(
            context = AddMetadataExceptionHandler(
                key = CoroutineExceptionHandler.Key,
                result = result,
                i = i
            )
        ) {
            with(receiver = AddMetadataToFileWork(result = result, manager = manager, media = media)) {
                run()
            }

        }.join()
    }
}
