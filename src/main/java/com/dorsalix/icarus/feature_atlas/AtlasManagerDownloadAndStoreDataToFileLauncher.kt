/*
 * Downloads one atlas asset in a child coroutine and joins it, so invoke returns only after the
 * download and any publication finish. Stored ids accumulate in the shared list, and the shared
 * timestamp decides when that list is published with file sizes and then cleared. result becomes
 * 0L after a finished run and null when the handler receives a failure.
 */
package com.dorsalix.icarus.feature_atlas

import com.dorsalix.icarus.core_common.helpers.FileHelper
import com.dorsalix.icarus.core_models.rest.AtlasAssetDTO
import java.net.URLEncoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class AtlasManagerDownloadAndStoreDataToFileLauncher(
    private val result: Ref.ObjectRef<Long?>,
    private val i: Int,
    private val dto: AtlasAssetDTO,
    private val manager: AtlasManager,
    private val storedAtlasIds: MutableList<String>,
    private val emitUpdateTime: Ref.LongRef
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        coroutineScope.launch(CoroutineExceptionHandler { _, exception ->
            result.element = null
        }) {
            // Percent-encoding the key keeps characters such as slashes or ampersands in it from
            // changing the URL built from it.
            val encodedKey = URLEncoder.encode(dto.key, Charsets.UTF_8.name())
            val url = AtlasConfig.ATLAS_API_BASE_URL + encodedKey

            manager.downloadFileWithOkHttp(url, dto.id)
            storedAtlasIds.add(dto.id)
            // Stored-asset updates are emitted at most once per second
            if (System.currentTimeMillis() - emitUpdateTime.element > 1000) {
                emitUpdateTime.element = System.currentTimeMillis()

                delay(500)
                // If any size lookup throws, the whole batch falls back to an empty list instead
                // of failing the coroutine.
                val all = runCatching {
                    this@AtlasManagerDownloadAndStoreDataToFileLauncher.storedAtlasIds.map {
                        it to FileHelper.sizeFormatted(
                            manager.getStorageFile(it)
                        )
                    }
                }.getOrDefault(emptyList())
                manager._updateStoredAssetsEventsFlow.tryEmit(all)
                this@AtlasManagerDownloadAndStoreDataToFileLauncher.storedAtlasIds.clear()
                result.element = 0L
            } else {
                result.element = 0L
                return@launch
            }
        }.join()
    }
}
