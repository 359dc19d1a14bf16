/*
 * Supplies an AutoflyMediaMetadataSyncManager on demand by resolving it from the Koin scope of the
 * given ComponentCallbacks, with an optional qualifier and parameters.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMediaMetadataSyncManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyMediaMetadataSyncManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyMediaMetadataSyncManager> {

    /**
     * The lookup runs at call time, so the scope of callbacks must be available whenever this is
     * invoked; a null qualifier or parameters means none is applied.
     */
    override fun invoke(): AutoflyMediaMetadataSyncManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
