package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Fetches one page in a child coroutine whose failures are swallowed, then waits for it.
 * [result] stays untouched if the fetch fails.
 */
suspend fun syncSinglePageFetchSafe(
    scope: CoroutineScope,
    result: Ref.ObjectRef<Any?>,
    nextToken: Ref.ObjectRef<String?>,
    pageFrom: Long,
    pageTo: Long,
    fetchPage: suspend (nextToken: Ref.ObjectRef<String?>, pageFrom: Long, pageTo: Long) -> Any?
) {
    val job = scope.launch(SyncSinglePageHandler(CoroutineExceptionHandler)) {
        // Assigned only when fetchPage returns; if it throws, result keeps its prior value.
        result.element = fetchPage(nextToken, pageFrom, pageTo)
    }

    // join() waits for the child either way and does not rethrow its failure.
    job.join()
}
