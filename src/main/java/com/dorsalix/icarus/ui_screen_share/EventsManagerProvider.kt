/*
 * Provides the AutoflyEventsManager as a zero-argument function, and each call asks the callbacks'
 * Koin scope for it; whether the same instance comes back depends on how its definition is
 * declared.
 */
package com.dorsalix.icarus.ui_screen_share

import android.content.ComponentCallbacks

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class EventsManagerProvider(
        private val callbacks: ComponentCallbacks,
        private val qualifier: Qualifier?,
        private val parameters: (() -> ParametersHolder)?
) : Function0<AutoflyEventsManager> {
        override fun invoke(): AutoflyEventsManager {
                return callbacks.getKoinScope().get(AutoflyEventsManager::class, qualifier, parameters)
        }
}
