package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.CacheDataStatus

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

class JobsSuspendExceptionHandler(
    key : CoroutineExceptionHandler.Key,
    private val repository : AutoflyFlightJobsRepository
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
    override fun handleException(context : CoroutineContext, exception : Throwable) {
        // A failure resets the status to NOT_CACHED, including a status marked as fetching,
        // so a failed load never leaves the status stuck in a fetching state.
        repository.jobsDataStatus = CacheDataStatus.NOT_CACHED
    }
}
