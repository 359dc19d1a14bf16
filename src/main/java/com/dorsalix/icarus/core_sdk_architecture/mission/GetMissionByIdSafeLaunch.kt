/*
 * Builds a scope extension that launches the database mission lookup under
 * getMissionByIdExceptionHandler and joins it, suspending until the child completes.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun AutoflyMissionsRepository.getMissionByIdSafeLaunch(
    result: Ref.ObjectRef<Any?>,
    id: String
): suspend CoroutineScope.() -> Unit = {
    launch(getMissionByIdExceptionHandler()) {
        getMissionByIdLaunchBody(result, id).invoke()
    }.join()
}
