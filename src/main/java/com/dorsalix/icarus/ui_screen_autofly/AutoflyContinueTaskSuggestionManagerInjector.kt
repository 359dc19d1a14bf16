/*
 * Wraps a Koin lookup of AutoflyContinueTaskSuggestionManager in a function object, so the manager
 * is resolved only when invoke runs rather than when the injector is built.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_sdk_architecture.AutoflyContinueTaskSuggestionManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyContinueTaskSuggestionManagerInjector(

    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

    ) : () -> AutoflyContinueTaskSuggestionManager {

    override fun invoke(): AutoflyContinueTaskSuggestionManager {
        // A null qualifier or null parameters are passed straight through to get.
        return callbacks.getKoinScope().get(clazz = AutoflyContinueTaskSuggestionManager::class, qualifier = qualifier, parameters = parameters)
    }
}
