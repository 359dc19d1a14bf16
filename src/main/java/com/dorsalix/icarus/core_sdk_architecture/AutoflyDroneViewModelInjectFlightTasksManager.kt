/*
 * Looks up an AutoflyFlightTasksManager from Koin on every invoke. The scope is picked the same
 * way as for the other injectors: the component's own scope if it is scoped, otherwise the root
 * scope.
 */
package com.dorsalix.icarus.core_sdk_architecture

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyDroneViewModelInjectFlightTasksManager(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) : Function0<AutoflyFlightTasksManager> {
  /**
   * Koin throws if the chosen scope has no definition matching the type and qualifier.
   */
  override operator fun invoke(): AutoflyFlightTasksManager = (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(AutoflyFlightTasksManager::class, qualifier, parameters)
}
