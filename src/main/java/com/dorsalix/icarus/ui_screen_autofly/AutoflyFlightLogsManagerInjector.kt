/*
 * Supplies an AutoflyFlightLogsManager from the component's Koin scope on demand, as a
 * zero-argument function suited to lazy delegation.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyFlightLogsManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyFlightLogsManager> {
    /**
     * A null qualifier selects the unqualified definition registered for AutoflyFlightLogsManager
     * in that scope.
     */
    override fun invoke(): AutoflyFlightLogsManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyFlightLogsManager::class)
}
