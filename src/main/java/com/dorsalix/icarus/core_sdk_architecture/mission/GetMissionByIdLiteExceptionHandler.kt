/*
 * Supplies a coroutine exception handler that ignores any failure and leaves result as it was.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler

fun AutoflyMissionsRepository.getMissionByIdLiteExceptionHandler(): CoroutineExceptionHandler =
    CoroutineExceptionHandler { _, _ -> return@CoroutineExceptionHandler }
