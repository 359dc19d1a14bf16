package com.dorsalix.icarus.core_sdk_architecture.flight_record

import kotlin.jvm.internal.Ref

/**
 * Syncs the flight-path routes and marks success by storing [Unit] in [result].
 */
internal class SafeLaunchRouteSync(
    private val result: Ref.ObjectRef<Any?>,
    private val impl: AutoflyFlightRecordManagerImpl,
) {
    suspend fun run() {
        impl.remoteHistorySyncManager.syncFlightPathRoutes()
        // Reached only if the route sync returned without throwing, so Unit means success.
        result.element = Unit
    }
}
