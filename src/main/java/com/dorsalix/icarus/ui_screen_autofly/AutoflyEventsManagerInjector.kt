/*
 * Supplies AutoflyEventsManager through a Koin lookup deferred until invoke, so the scope is taken
 * from callbacks at that moment, not at construction.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyEventsManagerInjector(

    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

    ) : () -> AutoflyEventsManager {

    override fun invoke(): AutoflyEventsManager {
        // No result is stored, so repeated calls repeat the lookup.
        return callbacks.getKoinScope().get(clazz = AutoflyEventsManager::class, qualifier = qualifier, parameters = parameters)
    }
}
