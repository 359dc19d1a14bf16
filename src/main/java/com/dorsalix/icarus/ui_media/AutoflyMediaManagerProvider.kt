/*
 * Lazily resolves an AutoflyMediaManager of any type argument. Nothing is fetched at construction,
 * and each invoke asks the component's Koin scope for it, using the stored qualifier and optional
 * parameter producer.
 */
package com.dorsalix.icarus.ui_media

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_sdk_architecture.media.AutoflyMediaManager
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class AutoflyMediaManagerProvider(private val callbacks:ComponentCallbacks,private val qualifier:Qualifier?,private val parameters:(()->ParametersHolder)?):Function0<AutoflyMediaManager<*>> { override fun invoke():AutoflyMediaManager<*> =callbacks.getKoinScope().get(qualifier=qualifier,parameters=parameters) }
