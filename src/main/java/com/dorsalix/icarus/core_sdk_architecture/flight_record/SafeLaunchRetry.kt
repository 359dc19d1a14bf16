package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Launches one route sync attempt guarded by a [SafeLaunchExceptionHandler] and waits for it.
 */
internal class SafeLaunchRetry(
    private val result: Ref.ObjectRef<Any?>,
    private val impl: AutoflyFlightRecordManagerImpl,
) {
    suspend fun run(scope: CoroutineScope) {
        // Under the caller's supervisor scope, a failure goes to this handler instead of
        // cancelling sibling work.
        val job = scope.launch(SafeLaunchExceptionHandler(CoroutineExceptionHandler, result)) {
            SafeLaunchRouteSync(result, impl).run()
        }
        // Waits so that result holds its final value when run returns.
        job.join()
    }
}
