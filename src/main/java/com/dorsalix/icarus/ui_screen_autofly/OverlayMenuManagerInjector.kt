/*
 * Provides an OverlayMenuManager from the owning component's Koin scope as a deferred lookup
 * packaged in a Function0.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.OverlayMenuManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class OverlayMenuManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<OverlayMenuManager> {
    /**
     * Qualifier and parameters are forwarded untouched, and the wrapper adds no caching or
     * fallback.
     */
    override fun invoke(): OverlayMenuManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = OverlayMenuManager::class)
}
