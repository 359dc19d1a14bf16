package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the body in a child job whose failures are swallowed by the handler, then waits for it.
suspend fun AutoflyMegaphoneManager.startRecentFileUploadSafeLaunch(scope: CoroutineScope) {
    val job = scope.launch(StartRecentFileUploadExceptionHandler()) { startRecentFileUploadBody() }
    // join never rethrows the body's exception; it throws only if this caller is cancelled.
    job.join()
}
