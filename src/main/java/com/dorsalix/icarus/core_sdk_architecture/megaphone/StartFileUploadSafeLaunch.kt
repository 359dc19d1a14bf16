package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Runs the body in a child job whose failures are swallowed by the handler, then waits for it.
suspend fun AutoflyMegaphoneManager.startFileUploadSafeLaunch(scope: CoroutineScope) {
    // The handler only sees failures when scope has no parent job or a supervisor job.
    val job = scope.launch(StartFileUploadExceptionHandler(CoroutineExceptionHandler)) { startPlayAfterFileUpload() }
    job.join()
}
