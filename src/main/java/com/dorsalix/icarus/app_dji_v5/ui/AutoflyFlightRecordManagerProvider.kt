package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightRecordManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyFlightRecordManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyFlightRecordManager> {
    /**
     * Each call looks up the scope of callbacks again and resolves anew; a null qualifier or
     * parameters selects the unnamed definition without arguments.
     */
    override fun invoke(): AutoflyFlightRecordManager = callbacks.getKoinScope()
        .get(
            qualifier,
            parameters
        )
}
