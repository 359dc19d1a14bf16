/*
 * Defers resolving AutoflyEventsManager from Koin until invoke is called, so the provider can be
 * built before the scope is ready.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyEventsManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AutoflyEventsManager> {
    override fun invoke(): AutoflyEventsManager {
        // The scope comes from the given component callbacks at call time; qualifier and
        // parameters are forwarded unchanged, null meaning none, and a missing definition makes
        // Koin throw.
        return callbacks.getKoinScope().get(
            clazz = AutoflyEventsManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
