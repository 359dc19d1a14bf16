/*
 * Fetches an AutoflyMissionUIManager through Koin whenever it is invoked. It prefers the
 * component's scope when the component is a KoinScopeComponent, and falls back to the global root
 * scope otherwise.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyDroneViewModelInjectMissionUIManager(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) : Function0<AutoflyMissionUIManager> {
  /**
   * Parameters stay a function, so a parameter holder is only built at lookup time.
   */
  override operator fun invoke(): AutoflyMissionUIManager = (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(AutoflyMissionUIManager::class, qualifier, parameters)
}
