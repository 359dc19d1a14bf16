/*
 * Resolves AutoflyIntelligentFlightManager from the component's Koin scope whenever invoked. The
 * wrapper holds only the component, the qualifier and the optional parameter factory.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyIntelligentFlightManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyIntelligentFlightManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyIntelligentFlightManager> {
    /**
     * Koin throws if no definition for AutoflyIntelligentFlightManager matches the qualifier in
     * this scope.
     */
    override fun invoke(): AutoflyIntelligentFlightManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyIntelligentFlightManager::class)
}
