package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyBaseMissionsManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyBaseMissionsManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyBaseMissionsManager> {
    /**
     * Looks up the scope of callbacks on each call and resolves with the given qualifier and
     * parameters, both optional.
     */
    override fun invoke(): AutoflyBaseMissionsManager =
        callbacks.getKoinScope().get(
            qualifier,
            parameters
        )
}
