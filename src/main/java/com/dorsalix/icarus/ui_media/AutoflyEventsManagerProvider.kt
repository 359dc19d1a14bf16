/*
 * Defers getting an AutoflyEventsManager until invoke is called, then resolves it from the Koin
 * scope of the given component with the stored qualifier and optional parameter producer. Each
 * call repeats the lookup.
 */
package com.dorsalix.icarus.ui_media

import org.koin.core.annotation.KoinInternalApi
import android.content.ComponentCallbacks
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import kotlin.jvm.functions.Function0
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

@OptIn(KoinInternalApi::class)
class AutoflyEventsManagerProvider(private val callbacks:ComponentCallbacks,private val qualifier:Qualifier?,private val parameters:(()->ParametersHolder)?):Function0<AutoflyEventsManager> { override fun invoke():AutoflyEventsManager=callbacks.getKoinScope().get(qualifier=qualifier,parameters=parameters) }
