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
        // A failure resets the status to NOT_CACHED unless a fetch is marked as running, so it
        // never overwrites an in-progress status.
        when (repository.jobsDataStatus) {
            CacheDataStatus.CACHED_AND_FETCHING -> {
                // A fetch is still running; the status stays as it is.
            }
            else -> {
                repository.jobsDataStatus = CacheDataStatus.NOT_CACHED
            }
        }
    }
}
