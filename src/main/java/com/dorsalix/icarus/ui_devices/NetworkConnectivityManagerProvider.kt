/*
 * Wraps a Koin lookup of NetworkConnectivityManager as a Function0, so the manager is obtained
 * only when the function is invoked rather than at construction.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class NetworkConnectivityManagerProvider(
    private val callbacks: ComponentCallbacks,

    private val qualifier: Qualifier?,

    private val parameters: ParametersDefinition?
) : Function0<NetworkConnectivityManager> {
    override fun invoke(): NetworkConnectivityManager {
        // Asks the scope chosen by getKoinScope for these callbacks, with qualifier and parameters
        // passed straight through; null for either means none, and Koin throws if no matching
        // definition exists.
        return callbacks.getKoinScope().get(
            clazz = NetworkConnectivityManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
