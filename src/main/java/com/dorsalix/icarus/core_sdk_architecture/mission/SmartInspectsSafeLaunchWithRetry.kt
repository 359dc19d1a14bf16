/*
 * Replaces Smart Inspect templates in a launched coroutine and reports the outcome through a
 * shared result. The body sets result to true after its writes succeed, and the attached handler
 * sets it to false when an exception reaches it. The handler receives index but does not use it in
 * handleException.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import com.dorsalix.icarus.core_models.local.mission.SmartInspectTemplate
import kotlin.jvm.internal.Ref

class SmartInspectsSafeLaunchWithRetry(
    val result: Ref.ObjectRef<Any?>,
    val index: Int,
    val repository: AutoflyMissionsRepository,
    val templates: List<SmartInspectTemplate>
) {
    suspend operator fun CoroutineScope.invoke() {
        // The handler and the body share the same result reference, so whichever runs last decides
        // the final value.
        val job = launch(
            SmartInspectsSafeLaunchWithRetryHandler(
                CoroutineExceptionHandler.Key,
                result,
                index
            )
        ) {
            SmartInspectsSafeLaunchWithRetryBody(
                result,
                repository,
                templates
            ).invoke()
        }
        // Returns once the body finishes or fails, so result then holds true, false, or its
        // earlier value.
        job.join()
    }
}
