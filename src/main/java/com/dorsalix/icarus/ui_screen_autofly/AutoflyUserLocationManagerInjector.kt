/*
 * Module-internal Function0 that resolves AutoflyUserLocationManager from the component's Koin
 * scope, so only code in this module can build it.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_location.AutoflyUserLocationManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class AutoflyUserLocationManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyUserLocationManager> {
    /**
     * Each call performs the lookup anew, so pair it with lazy to resolve once.
     */
    override fun invoke(): AutoflyUserLocationManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyUserLocationManager::class)
}
