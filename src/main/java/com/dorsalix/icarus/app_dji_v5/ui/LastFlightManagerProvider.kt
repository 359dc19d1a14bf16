/*
 * Supplies a LastFlightManager on demand by resolving it from the Koin scope of the given
 * ComponentCallbacks, passing an optional qualifier and parameters to the lookup.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.mission.lastFlight.LastFlightManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

/**
 * Construction only stores the inputs and looks nothing up, so an instance can be built before the
 * scope is ready.
 */
@OptIn(KoinInternalApi::class)
class LastFlightManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<LastFlightManager> {

    /**
     * Every call resolves from the scope of callbacks, passing qualifier and parameters through
     * without change.
     */
    override fun invoke(): LastFlightManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
