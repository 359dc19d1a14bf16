package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.feature_aws.IdentityRepository
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class IdentityRepositoryProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<IdentityRepository> {

    /**
     * Every call resolves from the scope of callbacks; nothing here caches the result between
     * calls.
     */
    override fun invoke(): IdentityRepository =
        callbacks.getKoinScope().get(qualifier, parameters)
}
