/*
 * Starts the start-mission body in a new coroutine on the given scope, with a handler that drops
 * exceptions. It then suspends until that coroutine ends, so result can be read once this returns.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class StartMissionSuspendLauncher(
    private val result: Ref.ObjectRef<Any?>,
    private val manager: AutoflyBaseMissionsManager
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // If the body throws, result keeps the value it held before.
        scope
            .launch(StartMissionSuspendExceptionHandler()) {
                StartMissionSuspendBody(result, manager)()
            }
            .join()
    }
}
