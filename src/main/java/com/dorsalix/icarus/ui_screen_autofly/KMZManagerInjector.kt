/*
 * Looks up a KMZManager in the Koin scope of the given component when invoked, so it can back a
 * lazy property.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.feature_dji_sdk_v5_missions.KMZManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class KMZManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<KMZManager> {
    /**
     * Koin throws if KMZManager has no matching definition.
     */
    override fun invoke(): KMZManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = KMZManager::class)
}
