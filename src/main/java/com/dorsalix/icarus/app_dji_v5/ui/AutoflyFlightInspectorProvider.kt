package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightInspector
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyFlightInspectorProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyFlightInspector> {

    /**
     * Looks the instance up in the scope of callbacks on every call; this class keeps no
     * reference to it.
     */
    override fun invoke(): AutoflyFlightInspector =
        callbacks.getKoinScope().get(qualifier, parameters)
}
