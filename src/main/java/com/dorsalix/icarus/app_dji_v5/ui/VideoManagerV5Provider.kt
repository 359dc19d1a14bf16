/*
 * Resolves a VideoManagerV5 lazily from the Koin scope of the given Android component, using the
 * optional qualifier and parameters supplied at construction.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import android.content.ComponentCallbacks

import com.dorsalix.icarus.feature_dji_sdk_v5.manager.VideoManagerV5

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class VideoManagerV5Provider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val parameters: ParametersDefinition?
) : () -> Any? {
    override fun invoke(): Any? {
        // The lookup runs anew on each invoke, and the value comes back as Any?, so the caller
        // casts it.
        return callbacks.getKoinScope().get(VideoManagerV5::class, qualifier, parameters)
    }
}
