package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyFlightLogsManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyFlightLogsManager> {

    /**
     * Resolved from the scope of callbacks at call time, so the scope must exist whenever this is
     * invoked.
     */
    override fun invoke(): AutoflyFlightLogsManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
