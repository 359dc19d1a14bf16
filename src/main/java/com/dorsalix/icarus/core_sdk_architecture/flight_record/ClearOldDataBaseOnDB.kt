/*
 * Deletes the given flight log ids through the use case inside a launched coroutine that the
 * function joins, then stores the count the use case returns in the caller's shared result holder.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record

import com.dorsalix.icarus.core_database.use_case.AutoflyFlightLogsUseCase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

suspend fun CoroutineScope.clearOldDataBaseOnDB(
    logsDb: AutoflyFlightLogsUseCase,
    logIdsToDelete: List<Long>,
    result: Ref.ObjectRef<CleanupResult>,
) {
    launch(ClearOldDataBaseOnDbExceptionHandler(CoroutineExceptionHandler)) {
        val deletedRows = logsDb.deleteFlightLogsByIds(logIdsToDelete)
        // Copying the existing result keeps every field except deletedLogsCount as it was.
        result.element = result.element!!.copy(deletedLogsCount = deletedRows)
        Timber.tag("AFLLogsCleaner").d("clearOldDataBaseOnDB: deleted $deletedRows logs from DB")
    }.join()
}
