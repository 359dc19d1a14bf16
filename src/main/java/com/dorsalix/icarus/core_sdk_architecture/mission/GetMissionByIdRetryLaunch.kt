/*
 * Builds a scope extension that launches the API fetch with the retry handler and joins it, so
 * callers resume only after the child ends.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun AutoflyMissionsRepository.getMissionByIdRetryLaunch(
    result: Ref.ObjectRef<Any?>,
    attempt: Int,
    id: String
): suspend CoroutineScope.() -> Unit = {
    launch(
        getMissionByIdRetryExceptionHandler(result, attempt)
    ) {
        getMissionByIdRetryBody(result, id).invoke()
    }.join()
}
