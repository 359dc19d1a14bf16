/*
 * Renames a recent-files entry in place, keeping its position, and stores the list as JSON; the
 * caller suspends until the launched job ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Failures are swallowed by the empty exception handler.
internal suspend fun AutoflyMegaphoneManager.replaceRecentUsedFileNameSafeLaunch(
    scope: CoroutineScope,
    oldName: String,
    newName: String
) = scope.launch(CoroutineExceptionHandler { _, _ -> }) {
    val recentFiles = getRecentUsedFiles().toMutableList()
    val index = recentFiles.indexOf(oldName)
    // Only the first match is renamed; a missing old name skips the write.
    if (index != -1) {
        recentFiles[index] = newName
        dataStoreRepository.setString("megaphone_recent_files", gson.toJson(recentFiles))
    }
}.join()
