/*
 * Yields an AutoflyMissionPreviewManager from the Koin scope of the supplied component, deferring
 * the lookup until invoke is called.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionPreviewManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyMissionPreviewManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyMissionPreviewManager> {
    /**
     * Repeated calls repeat the lookup, and whether one instance is shared depends on the Koin
     * definition.
     */
    override fun invoke(): AutoflyMissionPreviewManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyMissionPreviewManager::class)
}
