/*
 * Removes one path from the stored recent-files list, writes the list back as JSON, and suspends
 * until that write job ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import com.google.gson.Gson
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal suspend fun CoroutineScope.deleteRecentFileFromDataStoreAndJoin(manager: AutoflyMegaphoneManager, audioFilePath: String) {
    val job = launch(DeleteRecentFileFromDataStoreExceptionHandler(CoroutineExceptionHandler.Key)) {
        val filtered = manager.getRecentUsedFiles().toMutableList()
        // Removes only the first match: [a, b, a] minus a gives [b, a]; an absent path leaves the
        // list unchanged, yet it is still rewritten.
        filtered.remove(audioFilePath)
        manager.dataStoreRepository.setString(
            "megaphone_recent_files",
            Gson().toJson(filtered)
        )
        Timber.tag("AutoflyMegaphoneManager").i("deleteRecentFileFromDataStore: deleted $audioFilePath, remaining files: $filtered")
    }
    job.join()
}
