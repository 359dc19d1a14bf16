package com.dorsalix.icarus.core_sdk_architecture.media

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Deletes the files from the drone and then all files from phone storage,
 * waiting for the launched job to complete.
 */
public suspend fun <T> AutoflyMediaRepository<T>.deleteAllFilesLaunch(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    i: Int
) {
    val cH = AutoflyMediaRepositoryDeleteAllFilesHandler(CoroutineExceptionHandler, result, i)
    // join suspends until the deletion finishes or fails, so result can be read once this returns.
    scope.launch(cH) {
        deleteAllFilesBody(result)
    }.join()
}
