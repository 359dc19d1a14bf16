package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import kotlinx.coroutines.supervisorScope

/**
 * Delays for [delayMillis], runs the first sync step and then the route sync, each once in its
 * own supervisor scope, and then sets [AutoflyFlightRecordManagerImpl.isSyncing] to false.
 */
internal class FlightRecordSyncLoop(
    private val delayMillis: Long,
    private val impl: AutoflyFlightRecordManagerImpl,
) {
    suspend fun run() {
        delay(delayMillis)

        val firstResult = Ref.ObjectRef<Any?>()
        // repeat(1) makes exactly one attempt, so the index passed is always 0.
        repeat(1) { i ->
            supervisorScope {
                syncFlightLogsWithRetry(firstResult, i, impl)
            }
        }
        val routesResult = Ref.ObjectRef<Any?>()
        repeat(1) {
            // A separate supervisor scope keeps a failed route sync isolated from the first step.
            supervisorScope {
                SafeLaunchRetry(routesResult, impl).run(this)
            }
        }
        // Cleared only after both scopes have returned.
        impl.isSyncing = false
    }
}
