package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the body in a child job whose failures are swallowed by the handler, then waits for it.
suspend fun AutoflyMegaphoneManager.updateRecentFilesSafeLaunch(scope: CoroutineScope) {
    val job = scope.launch(UpdateRecentFilesExceptionHandler()) { updateRecentFilesBody() }
    // This returns after the scan finishes or fails, so the flow is settled before callers
    // continue.
    job.join()
}
