/*
 * Fetches an AutoflyMegaphoneManager from Koin through the given component's scope, packaged as a
 * function so the fetch can wait until first use.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyMegaphoneManagerInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyMegaphoneManager> {
    /**
     * Nothing is cached here; wrapping this in lazy gives one lookup per owner.
     */
    override fun invoke(): AutoflyMegaphoneManager = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyMegaphoneManager::class)
}
