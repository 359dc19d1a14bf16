package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.megaphone.AutoflyMegaphoneManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyMegaphoneManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyMegaphoneManager> {

    /**
     * Each call resolves again from the scope of callbacks; qualifier and parameters pass through
     * unchanged, null meaning none.
     */
    override fun invoke(): AutoflyMegaphoneManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
