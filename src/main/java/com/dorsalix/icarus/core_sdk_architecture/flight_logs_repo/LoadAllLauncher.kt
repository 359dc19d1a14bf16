package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Loads all local log files with their remote data into [result], ignoring failures,
 * and waits for the load to finish.
 */
internal suspend fun CoroutineScope.loadAllLauncher(
    result: Ref.ObjectRef<Any?>,
    repository: AutoflyFlightLogsRepository,
    loadRemote: Boolean,
    ioScope: CoroutineScope
) = launch(LoadAllExceptionHandler()) {
    val files = repository.getLocalDjiLogFiles()
    // Remote data is looked up for the same file list that is later mapped.
    val remoteData = repository.getOrFetchRemoteData(
        files = files,
        loadRemote = loadRemote,
        page = 0,
        ioScope = ioScope
    )
    // Assigned only after both steps succeed; any failure leaves result at its previous value.
    result.element = repository.mapFilesToData(files, remoteData)
}.join()
