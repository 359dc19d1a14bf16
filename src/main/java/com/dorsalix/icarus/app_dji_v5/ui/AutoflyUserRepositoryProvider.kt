package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyUserRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyUserRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyUserRepository> {

    /**
     * Resolution happens on each call from the scope of callbacks; null qualifier and parameters
     * pick the default definition.
     */
    override fun invoke(): AutoflyUserRepository =
        callbacks.getKoinScope().get(qualifier, parameters)
}
