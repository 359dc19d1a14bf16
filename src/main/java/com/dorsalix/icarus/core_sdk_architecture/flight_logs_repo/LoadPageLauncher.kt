package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Loads one page of log files with their remote data into [result], ignoring failures,
 * and waits for the load to finish.
 */
internal suspend fun CoroutineScope.loadPageLauncher(
    result: Ref.ObjectRef<FlightLogPageData>,
    repository: AutoflyFlightLogsRepository,
    pageToLoad: Int,
    ioScope: CoroutineScope
) = launch(LoadPageExceptionHandler()) {
    val (validFiles, hasMore) = repository.getLocalLogFiles(pageToLoad)

    // An empty page skips the remote lookup and forces hasMore false so paging stops, whatever the
    // listing reported.
    if (validFiles.isEmpty()) {
        result.element = FlightLogPageData(pageToLoad, emptyList(), hasMoreLocalFiles = false)
        return@launch
    }
    val cacheList = repository.getOrFetchRemoteData(
        files = validFiles,
        page = pageToLoad,
        ioScope = ioScope
    )

    val finalData = repository.mapFilesToData(localFiles = validFiles, remoteData = cacheList)
    // hasMore comes from the local listing, not from the remote data.
    result.element = FlightLogPageData(pageToLoad, finalData, hasMore)
}.join()
