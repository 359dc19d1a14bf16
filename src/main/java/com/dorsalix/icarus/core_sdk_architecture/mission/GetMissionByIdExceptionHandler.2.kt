package com.dorsalix.icarus.core_sdk_architecture.mission

import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Ignores any failure, so result keeps whatever value it held before.
 */
fun AutoflyMissionsRepository.getMissionByIdExceptionHandler(): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ -> return@CoroutineExceptionHandler }
