/*
 * Reads the recent-files JSON string from the manager's data store and decodes it into a list of
 * paths, suspending until the read job ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.megaphone

import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.getRecentUsedFilesAndJoin(manager: AutoflyMegaphoneManager): List<String> {
    // Stays empty unless the launched job assigns a result.
    var value = emptyList<String>()
    val job = launch(GetRecentUsedFilesExceptionHandler(CoroutineExceptionHandler.Key)) {
        val string = manager.dataStoreRepository.getString("megaphone_recent_files")
        when {
            string == null -> {
                value = emptyList()
            }
            // Blank text, such as two spaces, yields an empty list and is not parsed.
            string.isBlank() -> {
                value = ArrayList()
            }
            else -> {
                val type = object : TypeToken<List<String>>() {}.type
                value = manager.gson.fromJson<List<String>>(string, type).toMutableList()
            }
        }
    }
    job.join()
    return value
}
