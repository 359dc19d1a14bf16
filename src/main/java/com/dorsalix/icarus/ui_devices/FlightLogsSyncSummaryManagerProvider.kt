/*
 * Wraps a Koin lookup of FlightLogsSyncSummaryManager in a no-argument function, so the manager is
 * fetched only when invoke is called and not when the provider is constructed.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary.FlightLogsSyncSummaryManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class FlightLogsSyncSummaryManagerProvider(
    private val callbacks: ComponentCallbacks,

    private val qualifier: Qualifier?,

    private val parameters: ParametersDefinition?
) : Function0<FlightLogsSyncSummaryManager> {
    override fun invoke(): FlightLogsSyncSummaryManager {
        // Resolves from the scope getKoinScope gives for these component callbacks, forwarding
        // qualifier and parameters as given; null for either means no qualifier or no parameters,
        // and Koin throws when no definition matches.
        return callbacks.getKoinScope().get(
            clazz = FlightLogsSyncSummaryManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
