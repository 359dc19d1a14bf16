/*
 * Runs the library item lookup in a child coroutine that carries a GetFolderExceptionHandler, then
 * suspends until it completes. Afterward the caller reads the found item from the shared Ref. The
 * handler ignores errors and never writes to that Ref.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.dorsalix.icarus.core_models.local.sync.LibraryItem

internal class GetFolderLauncher(
    private val result: Ref.ObjectRef<LibraryItem?>,
    private val manager: AutoflyUploadMediaManager,
    private val parentId: String?,
    private val name: String
) {
    suspend fun CoroutineScope.launchFolder() {
        launch(
            context = GetFolderExceptionHandler(
                key = CoroutineExceptionHandler.Key
            )
        ) {
            with(receiver = GetFolderWork(result = result, manager = manager, parentId = parentId, name = name)) {
                run()
            }

        }.join()
    }
}
