/*
 * Acts as a () -> AutoflyBaseMissionsManager producer that looks the manager up in Koin each time
 * it is invoked, using the scope reached through the stored callbacks.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyBaseMissionsManagerInjector(

    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

    ) : () -> AutoflyBaseMissionsManager {

    override fun invoke(): AutoflyBaseMissionsManager {
        // Nothing is cached here, and Koin throws if no definition matches the class and
        // qualifier.
        return callbacks.getKoinScope().get(clazz = AutoflyBaseMissionsManager::class, qualifier = qualifier, parameters = parameters)
    }
}
