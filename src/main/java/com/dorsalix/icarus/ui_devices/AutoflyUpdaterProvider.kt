/*
 * Provides AutoflyUpdater on demand by resolving it from Koin each time invoke is called, rather
 * than holding a reference.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUpdater
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyUpdaterProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<AutoflyUpdater> {
    override fun invoke(): AutoflyUpdater {
        // Looks up by class in the scope tied to the callbacks, passing the optional qualifier and
        // parameters through; with both null the default unqualified definition is used.
        return callbacks.getKoinScope().get(
            clazz = AutoflyUpdater::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
