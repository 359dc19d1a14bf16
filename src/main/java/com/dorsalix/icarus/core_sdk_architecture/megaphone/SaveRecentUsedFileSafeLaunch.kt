package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

// Moves the file to the front of the recent list and keeps at most three entries.
internal suspend fun AutoflyMegaphoneManager.saveRecentUsedFileSafeLaunch(scope: CoroutineScope, fileName: String) = scope.launch(CoroutineExceptionHandler { _, _ -> }) {
    // remove drops only the first match. Example: [a, b, c] with d gives [d, a, b, c], and take(3)
    // then leaves [d, a, b].
    val recentFiles = getRecentUsedFiles().toMutableList().apply {
        remove(fileName)
        add(0, fileName)
    }.take(3)

    dataStoreRepository.setString("megaphone_recent_files", gson.toJson(recentFiles))
    Timber.tag("AutoflyMegaphoneManager").i("saveRecentFile: saved recent $fileName to files: $recentFiles")
}.join()
