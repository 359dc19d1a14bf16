package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaExifManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyMediaExifManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyMediaExifManager> {

    /**
     * Resolves on every invoke from the scope of callbacks; sharing of the instance follows the
     * Koin definition.
     */
    override fun invoke(): AutoflyMediaExifManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
