/*
 * Obtains AutoflyMissionStatusManager from the owning component's Koin scope on demand. The
 * wrapper holds just the arguments needed for that lookup.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyMissionStatusManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyMissionStatusManager> {
    /**
     * Koin throws on a missing definition, so the failure surfaces at first use rather than at
     * construction.
     */
    override fun invoke(): AutoflyMissionStatusManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyMissionStatusManager::class)
}
