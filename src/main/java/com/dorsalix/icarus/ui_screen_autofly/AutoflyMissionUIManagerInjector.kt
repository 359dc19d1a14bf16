/*
 * Resolves an AutoflyMissionUIManager through Koin from the component's scope, as a zero-argument
 * function that lets the lookup be postponed.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyMissionUIManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyMissionUIManager> {
    /**
     * The optional parameters factory reaches Koin unchanged, for use by the definition.
     */
    override fun invoke(): AutoflyMissionUIManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyMissionUIManager::class)
}
