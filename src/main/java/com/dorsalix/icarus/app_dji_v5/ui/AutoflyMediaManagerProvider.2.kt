package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class AutoflyMediaManagerProvider(
    private val thisInject: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyMediaManager> {

    /**
     * Resolves from the Koin scope of thisInject on every call; nothing is cached here, so
     * instance reuse depends on the definition.
     */
    override fun invoke(): AutoflyMediaManager =
        thisInject.getKoinScope().get(qualifier, parameters)
}
