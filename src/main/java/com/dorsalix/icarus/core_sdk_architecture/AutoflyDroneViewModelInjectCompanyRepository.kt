/*
 * Resolves a CompanyRepository from Koin each time it is invoked. A scoped component uses its own
 * scope, and any other component uses its Koin root scope, with the qualifier and parameters
 * passed through.
 */
package com.dorsalix.icarus.core_sdk_architecture

import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyDroneViewModelInjectCompanyRepository(private val component: KoinComponent, private val qualifier: Qualifier?, private val parameters: Function0<ParametersHolder>?) : Function0<CompanyRepository> {
  override operator fun invoke(): CompanyRepository = (if (component is KoinScopeComponent) component.scope else component.getKoin().scopeRegistry.rootScope).get(CompanyRepository::class, qualifier, parameters)
}
