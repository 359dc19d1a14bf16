/*
 * Provides SyncSummaryManager lazily by resolving it from Koin on each invoke; the class is
 * internal, so only this module can use it.
 */
package com.dorsalix.icarus.ui_devices

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.media.summary.SyncSummaryManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
internal class SyncSummaryManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : Function0<SyncSummaryManager> {
    override fun invoke(): SyncSummaryManager {
        // Uses the scope that getKoinScope picks for the callbacks, passing qualifier and
        // parameters unchanged; null for either means none, and Koin throws when no definition
        // matches.
        return callbacks.getKoinScope().get(
            clazz = SyncSummaryManager::class,
            qualifier = qualifier,
            parameters = parameters
        )
    }
}
