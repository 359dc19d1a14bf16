/*
 * Looks up an AutoflyMissionConfigManager in the component's Koin scope on each invocation, as a
 * Function0 suitable for lazy delegation.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyMissionConfigManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyMissionConfigManager> {
    /**
     * Qualifier and parameters pass straight to Koin, and a null parameters factory means none are
     * supplied.
     */
    override fun invoke(): AutoflyMissionConfigManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyMissionConfigManager::class)
}
