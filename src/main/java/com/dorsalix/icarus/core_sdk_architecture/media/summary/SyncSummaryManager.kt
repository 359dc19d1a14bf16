/*
 * Runs the provider's count on the IO scope from BaseManager and publishes each state through a
 * StateFlow that starts at NoSDCard. Each checkSyncState call cancels the previous job before
 * launching a new one.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.summary

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class SyncSummaryManager(
    private val dataProvider: MediaSyncSummaryDataProvider
) : BaseManager() {

    /**
     * The setter mirrors every value into _stateFlow, so observers see Loading and then the
     * result.
     */
    private var state: SummaryState = SummaryState.NoSDCard
        set(value) {
            field = value
            _stateFlow.update { value }
        }

    /**
     * The initializer of state writes the backing field without calling the setter, so _stateFlow
     * is not used before it is created.
     */
    private val _stateFlow: MutableStateFlow<SummaryState> = MutableStateFlow(state)
    val stateFlow: StateFlow<SummaryState> = _stateFlow.asStateFlow()

    private var stateJob: Job? = null

    fun checkSyncState() {
        cancelLoadingSyncState()
        // Any exception thrown by the provider becomes Error; cancellation does not reach this
        // handler.
        stateJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _: CoroutineContext, _: Throwable ->
            state = SummaryState.Error
        }) {
            state = SummaryState.Loading
            state = dataProvider.syncedFilesCount()
        }
    }

    fun cancelLoadingSyncState() {
        stateJob.cancelCoroutine()
        stateJob = null
    }
}
