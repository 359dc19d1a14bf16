/*
 * Resolves the library folder for one directory key during an upload pass, either reusing an
 * existing folder under the ordinal parent or creating one. While this runs, a CreatingFolder
 * entry sits in the shared progressState map and a ParallelStep snapshot of all entries is sent.
 * The entry is removed and a fresh snapshot is sent whether the work returns a folder, returns
 * null or throws. Found or created folders are stored in createdFolders under folderKey.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_models.rest.toLibraryItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import java.io.File
import kotlinx.coroutines.channels.ProducerScope

internal class OrdinalFolderDeferredLambda(
    private val context :UploadPassContext,
    private val folderKey :String,
    private val folderName :String?,
    private val producerScope :ProducerScope<SyncStep>,
    private val manager :AutoflyUploadMediaManager,
    private val dirFile :File,
) {
    suspend operator fun invoke() :LibraryItem? {
        val result = try {
            // A null folderName throws here, before any progress entry exists, and the catch block
            // still removes the key and resends the snapshot before rethrowing.
            val name = folderName!!
            context.progressState[folderKey] = SyncStep.CreatingFolder(name)
            // trySend does not suspend, so a snapshot the channel cannot take is dropped rather
            // than awaited.
            producerScope.trySend(SyncStep.ParallelStep(context.progressState.values.toList()))
            val ordinalParent = with(manager) { producerScope.ordinalParentFolder(dirFile, context) }
            // Without an ordinal parent, no folder is looked up or created and the method returns
            // null.
            if (ordinalParent == null) {
                null
            } else {
                val existing = manager.getFolder(name, ordinalParent.id)
                if (existing != null) {
                    existing
                } else {
                    with(manager) { producerScope.createFolderGuarded(name, context) {
                        val company = manager.companyId()
                        val created = manager.createFolder(
                            name,
                            company,
                            ordinalParent.id,
                            ordinalParent.location + "/" + ordinalParent.id
                        )
                        val item = created.toLibraryItem(0)
                        manager.libraryItemDb.addItem(item)
                        item
                    } }
                }
            }
        } catch (t :Throwable) {
            context.progressState.remove(folderKey)
            producerScope.trySend(SyncStep.ParallelStep(context.progressState.values.toList()))
            throw t
        }
        context.progressState.remove(folderKey)
        producerScope.trySend(SyncStep.ParallelStep(context.progressState.values.toList()))
        // Null results are not stored, so createdFolders holds only resolved folders.
        if (result != null) context.createdFolders[folderKey] = result
        return result
    }
}
