/*
 * Runs mapFilesLaunchBody in a coroutine carrying MapFilesExceptionHandler and joins it, so the
 * caller suspends until result holds the mapped list or the mapping has failed and left result
 * unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto

internal suspend inline fun CoroutineScope.mapFilesSafeLaunchOrNull(
    result: Ref.ObjectRef<List<AutoflyFlightLogItemDto>?>,
    localFiles: List<File>,
    remoteData: RemoteDataCache?,
    repository: AutoflyFlightLogsRepository
) {
    launch(MapFilesExceptionHandler()) {
        mapFilesLaunchBody(
            result,
            localFiles,
            remoteData,
            repository
        )
    }.join()
}
