/*
 * Supplies an AutoflyUpdater from the Koin scope of an Android component, deferring the lookup
 * until this function is invoked.
 */
package com.dorsalix.icarus.ui_screen_autofly

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyUpdaterInjector(private val callbacks: ComponentCallbacks, private val qualifier: Qualifier?, private val parameters: (() -> ParametersHolder)?) : kotlin.jvm.functions.Function0<AutoflyUpdater> {
    /**
     * A null qualifier requests the default AutoflyUpdater definition.
     */
    override fun invoke(): AutoflyUpdater = callbacks.getKoinScope().get(qualifier = qualifier, parameters = parameters, clazz = AutoflyUpdater::class)
}
