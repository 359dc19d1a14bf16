/*
 * Provides AutoflyPreFlightCheckManager as a function object: invoke asks the Koin scope of
 * callbacks for the manager, selected by the optional qualifier and built with the optional
 * parameters.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_sdk_architecture.pre_flight_check.AutoflyPreFlightCheckManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyPreFlightCheckManagerInjector(

    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

    ) : () -> AutoflyPreFlightCheckManager {

    override fun invoke(): AutoflyPreFlightCheckManager {
        // Each invoke performs its own lookup; reuse depends on the module definition.
        return callbacks.getKoinScope().get(clazz = AutoflyPreFlightCheckManager::class, qualifier = qualifier, parameters = parameters)
    }
}
