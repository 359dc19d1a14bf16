package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the version loading body in a child coroutine guarded by
 *  [LoadActualVersionExceptionHandler] and waits for it to finish. */
internal suspend fun CoroutineScope.loadActualVersionSafeLaunch(
    updater: AutoflyUpdater,
    result: Ref.ObjectRef<Any?>,
) {
    val job =
        launch(LoadActualVersionExceptionHandler(updater)) {
            loadActualVersionBody(updater, result)
        }
    // Suspends until the body finishes or fails, so the caller reads result only afterwards.
    job.join()
}
