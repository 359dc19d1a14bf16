/*
 * Gives a function object that looks up AutoflyMissionStatusManager in Koin each time it is
 * invoked. It uses the component's own scope when there is one, and the root scope otherwise.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyDroneViewModelInjectMissionStatusManager(
    private val component: KoinComponent,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : () -> AutoflyMissionStatusManager {
    override fun invoke(): AutoflyMissionStatusManager {
        // The qualifier and parameters may be null, in which case the default definition is used.
        // Whether each call returns the same instance depends on how the definition is registered.
        return ((component as? KoinScopeComponent)?.scope ?: component.getKoin().scopeRegistry.rootScope)
            .get(AutoflyMissionStatusManager::class, qualifier, parameters)
    }
}
