/*
 * Runs the page-size calculation in scope and waits for it. join does not rethrow a failure, so
 * result may keep its earlier value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun AutoflyMediaExifManager.launchInitMediaPullPageSize(scope: CoroutineScope, result: Ref.ObjectRef<Int>) {
    val job = scope.launch(InitMediaPullPageSizeExceptionHandler(CoroutineExceptionHandler.Key)) {
        initMediaPullPageSizeCalculation(result)
    }
    job.join()
}
