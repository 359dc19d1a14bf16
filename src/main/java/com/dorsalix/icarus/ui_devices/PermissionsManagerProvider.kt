/*
 * Defers resolving PermissionsManager from Koin until invoke runs, exposing the lookup as a plain
 * no-argument function.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_common.PermissionsManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class PermissionsManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<PermissionsManager> {
    override fun invoke(): PermissionsManager {
        // Each call resolves by class in the scope tied to the callbacks, forwarding the optional
        // qualifier and parameters; without a matching definition Koin throws.
        return callbacks.getKoinScope().get(
            clazz = PermissionsManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
