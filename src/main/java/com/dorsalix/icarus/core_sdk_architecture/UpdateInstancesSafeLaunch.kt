/*
 * Runs updateInstancesBody with the result holder in a child coroutine carrying the do-nothing
 * handler. join waits for it to finish.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.updateInstancesSafeLaunch(
    result: Ref.ObjectRef<Integer>,
    manager: AutoflyMediaExifManager
) {
    launch(SafeLaunchExceptionHandler(CoroutineExceptionHandler)) {
        updateInstancesBody(result, manager)
    }.join()
}
