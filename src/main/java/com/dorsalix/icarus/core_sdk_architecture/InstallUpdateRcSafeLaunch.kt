package com.dorsalix.icarus.core_sdk_architecture

import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Runs the install body in a child coroutine guarded by
 *  [InstallUpdateRcExceptionHandler] and waits for it to finish. */
internal suspend fun CoroutineScope.installUpdateRcSafeLaunch(
    updater: AutoflyUpdater,
    apkFile: File,
) {
    val job =
        launch(InstallUpdateRcExceptionHandler(updater)) {
            installUpdateRcBody(updater, apkFile)
        }
    // Suspends the caller until the install body has finished or failed, so the install step is
    // sequential.
    job.join()
}
