/*
 * Runs GetFlightInfoLoader.load in a new coroutine under GetFlightInfoExceptionHandler and joins
 * it, so the device, user and team boxes hold whatever load wrote before it finished or failed.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.launchFlightInfoLoader(
    inspector: AutoflyFlightInspector,
    device: Ref.ObjectRef<Any?>,
    user: Ref.ObjectRef<Any?>,
    team: Ref.ObjectRef<Any?>
) = launch(GetFlightInfoExceptionHandler(CoroutineExceptionHandler.Key)) {
        GetFlightInfoLoader(
            inspector = inspector,
            device = device,
            user = user,
            team = team
        ).apply {
            load()
        }
    }.join()
