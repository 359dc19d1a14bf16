/*
 * Provides AutoflyFlightTasksManager from Koin as a Function0, so the owning component can obtain
 * it lazily rather than at construction.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyFlightTasksManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyFlightTasksManager> {
    /**
     * The scope is read at call time, not when the injector is built.
     */
    override fun invoke(): AutoflyFlightTasksManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyFlightTasksManager::class)
}
