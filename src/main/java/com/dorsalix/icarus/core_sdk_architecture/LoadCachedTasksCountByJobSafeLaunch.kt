/*
 * Launches a child coroutine that writes the repository's task counts per job into result, then
 * joins it so the caller reads result only afterwards.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The handler is built from the CoroutineExceptionHandler companion, which serves as its context
 * key.
 */
internal suspend fun CoroutineScope.loadCachedTasksCountByJobSafeLaunch(result: Ref.ObjectRef<Any?>, repository: AutoflyFlightTasksRepository) = launch(LoadCachedTasksCountByJobExceptionHandler(CoroutineExceptionHandler)) { result.element = repository.flightTasksUseCase.getTaskCountsByJobs() }.join()
