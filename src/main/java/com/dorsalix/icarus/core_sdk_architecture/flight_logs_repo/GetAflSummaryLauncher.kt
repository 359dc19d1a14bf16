/*
 * Starts one coroutine in the caller's scope that runs GetAflSummaryBody with the given files,
 * page and shared result, with GetAflSummaryExceptionHandler in its context. The call suspends
 * until that job ends, so the result can be read right after; a failed body may leave it
 * unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import java.io.File
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class GetAflSummaryLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val files: List<File>,
    private val page: Int,
    private val repository: AutoflyFlightLogsRepository,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        scope.launch(
            context = GetAflSummaryExceptionHandler(
                key = CoroutineExceptionHandler.Key,
            ),
            block = {
                GetAflSummaryBody(
                    result = result,
                    files = files,
                    page = page,
                    repository = repository,
                ).execute()
            },
        ).join()
    }
}
