package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.AutoflyCustomCommentManager
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class AutoflyCustomCommentManagerProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: (() -> ParametersHolder)?,
) : Function0<AutoflyCustomCommentManager> {

    /**
     * Resolution happens on each invoke, not at construction, so the scope of callbacks must be
     * ready when first called.
     */
    override fun invoke(): AutoflyCustomCommentManager =
        callbacks.getKoinScope().get(qualifier, parameters)
}
