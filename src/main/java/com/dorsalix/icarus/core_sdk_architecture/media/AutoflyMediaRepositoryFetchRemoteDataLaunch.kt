package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Checks whether there is actual upload data available, waiting for the
 * launched job to complete.
 */
public suspend fun <T> AutoflyMediaRepository<T>.fetchRemoteDataLaunch(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Boolean>
) {
    val cH = AutoflyMediaRepositoryFetchRemoteDataHandler(CoroutineExceptionHandler)
    // join suspends until the check ends; if it throws, result keeps its prior value.
    scope.launch(cH) {
        fetchRemoteDataBody(result)
    }.join()
}
