/*
 * Produces an AutoflyBaseStreamManager on demand by asking the Koin scope of callbacks for it,
 * with the optional qualifier choosing among definitions and parameters feeding the definition.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_streaming.AutoflyBaseStreamManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyBaseStreamManagerInjector(

    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,

    ) : () -> AutoflyBaseStreamManager {

    override fun invoke(): AutoflyBaseStreamManager {
        // The lookup is repeated on every call, so whether the same instance returns depends on
        // how the type is declared in Koin.
        return callbacks.getKoinScope().get(clazz = AutoflyBaseStreamManager::class, qualifier = qualifier, parameters = parameters)
    }
}
