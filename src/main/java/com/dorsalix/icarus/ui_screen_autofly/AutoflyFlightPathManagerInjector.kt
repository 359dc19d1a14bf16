/*
 * Defers resolving an AutoflyFlightPathManager until invoked, then fetches it from the Koin scope
 * of the ComponentCallbacks holder, such as an Activity or Fragment.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.flight_path.AutoflyFlightPathManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyFlightPathManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyFlightPathManager> {
    /**
     * Instance lifetime follows the Koin definition, not this wrapper, which keeps no cache.
     */
    override fun invoke(): AutoflyFlightPathManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyFlightPathManager::class)
}
