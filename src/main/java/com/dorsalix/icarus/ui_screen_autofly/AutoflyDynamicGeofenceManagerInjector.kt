/*
 * Looks up an AutoflyDynamicGeofenceManager in the Koin scope tied to the given component each
 * time it is invoked, so callers can defer creation.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyDynamicGeofenceManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyDynamicGeofenceManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyDynamicGeofenceManager> {
    /**
     * The parameters lambda, if any, is handed to Koin here without being evaluated.
     */
    override fun invoke(): AutoflyDynamicGeofenceManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyDynamicGeofenceManager::class)
}
