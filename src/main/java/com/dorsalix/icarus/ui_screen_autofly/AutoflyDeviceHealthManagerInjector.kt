/*
 * Resolves an AutoflyDeviceHealthManager from the Android component's Koin scope. It is wrapped as
 * a Function0 so the lookup can be deferred, for example through lazy.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.device_health.AutoflyDeviceHealthManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyDeviceHealthManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyDeviceHealthManager> {
    /**
     * Every call repeats the lookup, and Koin throws when no definition matches the qualifier.
     */
    override fun invoke(): AutoflyDeviceHealthManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyDeviceHealthManager::class)
}
