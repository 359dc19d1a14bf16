package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.app_dji_v5.manager.UpdaterV5
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class UpdaterV5Provider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<UpdaterV5> {

    /**
     * Each call fetches from the scope of callbacks; nothing is resolved or held at construction.
     */
    override fun invoke(): UpdaterV5 = callbacks
        .getKoinScope()
        .get(qualifier, parameters)
}
