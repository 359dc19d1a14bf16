/*
 * Wraps a Koin lookup of AutoflyDJIManager in a no-argument function, so the instance is resolved
 * only when invoke runs, not when the provider is built.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyDJIManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AutoflyDJIManager> {
    override fun invoke(): AutoflyDJIManager {
        // Uses the Koin scope that getKoinScope picks for these callbacks; a null qualifier or
        // parameters means an unqualified lookup with no injected parameters, and Koin throws if
        // nothing matches.
        return callbacks.getKoinScope().get(
            clazz = AutoflyDJIManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
