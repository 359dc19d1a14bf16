/*
 * Supplies a SendLogsViewModel through Koin's view-model resolution, tied to the activity's
 * ViewModelStore so that the store decides whether an existing instance is returned.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import com.dorsalix.icarus.feature_firebase.SendLogsViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
internal class SendLogsViewModelProvider(
    private val activity: ComponentActivity,
    private val qualifier: Qualifier?,
    private val extrasProducer: (() -> CreationExtras)?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<SendLogsViewModel> {
    /**
     * Extras come from extrasProducer when it is given, or else from the activity's default
     * creation extras; the activity's Koin scope is read on each call, and the parameters lambda
     * is passed on without being called here.
     */
    override fun invoke(): SendLogsViewModel = resolveViewModel(
        SendLogsViewModel::class,
        activity.viewModelStore,
        extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras,
        qualifier = qualifier,
        scope = activity.getKoinScope(),
        parameters = parameters
    )
}
