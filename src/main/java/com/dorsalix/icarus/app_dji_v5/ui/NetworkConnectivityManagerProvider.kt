package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class NetworkConnectivityManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<NetworkConnectivityManager> {

    /**
     * Each invoke resolves anew from the scope of callbacks; this class holds no instance of its
     * own.
     */
    override fun invoke(): NetworkConnectivityManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
