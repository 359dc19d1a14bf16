package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.feature_atlas.AtlasManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AtlasManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AtlasManager> {

    /**
     * Resolved from the scope of callbacks whenever invoked; nothing is kept between calls here.
     */
    override fun invoke(): AtlasManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
