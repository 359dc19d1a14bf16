/*
 * Finds a flight log by file name, looking first in the local database for the cached user's team.
 * If that misses, it fetches recent logs from the remote use case, saves them locally, and
 * searches them. The work runs in a joined child coroutine, so result is set before this function
 * returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.rest.FlightLogDTO
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.logByNameSafeLaunch(
    repository: AutoflyFlightLogsRepository,
    result: Ref.ObjectRef<FlightLogDTO?>,
    logName: String
) {
    launch(object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler.Key) {
        // Failures are swallowed; the result keeps its previous value.
        override fun handleException(context: CoroutineContext, exception: Throwable) {}
    }) {
        val user = repository.dataStoreRepository.cachedUser()
        // With no cached user, team or team id, dbLog stays null and the lookup goes to the remote
        // fetch.
        var dbLog = user?.activeTeamAndCompany?.teamId?.let {
            repository.dbUseCase.getLogByFileName(logName, it)
        }
        if (dbLog != null) {
            result.element = dbLog
            return@launch
        }

        // Not cached locally: fetch from the backend and store what comes back.
        val logsResponse = repository.remoteUseCase.execute(limit = 10)
        // Only a nonempty item list is saved, and this check is what guards the !! below.
        if (!logsResponse?.items.isNullOrEmpty()) {
            repository.dbUseCase.saveLog(logsResponse?.items!!)
        }

        // Only items from the fetch limited to 10 are searched. With no match, result becomes
        // null, overwriting any earlier value.
        dbLog = logsResponse?.items?.firstOrNull {
            it.logFileName == logName
        }
        result.element = dbLog
    }.join()
}
