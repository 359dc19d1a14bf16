/*
 * Resolves a SyncReducer lazily from the Koin scope of the given component. It uses the stored
 * qualifier and optional parameter producer, and it repeats the lookup on every invoke.
 */
package com.dorsalix.icarus.ui_media

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import com.dorsalix.icarus.ui_media.sync.SyncReducer
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class SyncReducerProvider(private val callbacks:ComponentCallbacks,private val qualifier:Qualifier?,private val parameters:(()->ParametersHolder)?):Function0<SyncReducer> { override fun invoke():SyncReducer=callbacks.getKoinScope().get(qualifier=qualifier,parameters=parameters) }
