/*
 * Ties log capture to the app lifecycle and zips the logs when asked to share them. ON_CREATE
 * starts logging. ON_DESTROY or onCleared stops logging, cancels any zipping job and cancels the
 * base scopes. shareLogs zips on the IO scope and reports one ShareLogsEvent through a buffered
 * channel. isPreparingArchive blocks repeat requests until the job's finally block clears it.
 */
package com.dorsalix.icarus.feature_firebase

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.cancelCoroutine
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

internal class SendLogsViewModel(
    private val logsManager: LogsManager
) : BaseViewModel() {

    private var zippingJob: Job? = null
    /**
     * receiveAsFlow hands each event to only one collector, so an event is not replayed to later
     * collectors once it has been received.
     */
    private val _shareLogsEvent = Channel<ShareLogsEvent>(Channel.BUFFERED)
    val shareLogsEvent: Flow<ShareLogsEvent> = _shareLogsEvent.receiveAsFlow()

    private val _isPreparingArchive = MutableStateFlow(false)

    /** True while a log archive is being prepared off the main thread. */
    val isPreparingArchive: StateFlow<Boolean> = _isPreparingArchive.asStateFlow()

    val appLifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {}
            }
        }
    }

    private fun onCreate() {
        logsManager.startLogging()
    }

    private fun onDestroy() {
        logsManager.stopLogging()
        zippingJob.cancelCoroutine().let { zippingJob = null }
        cancelScopes()
    }

    override fun onCleared() {
        // Reuses onDestroy so logging stops even if ON_DESTROY never arrives; stopLogging can run
        // on both paths.
        onDestroy()
        super.onCleared()
    }

    fun shareLogs() {
        // A second request made while zipping returns here instead of starting another job.
        if (_isPreparingArchive.value) {
            Timber.tag(TAG).d("shareLogs: an archive is already being prepared, ignoring.")
            return
        }
        _isPreparingArchive.update { true }
        val ioCoroutineScope = this.ioCoroutineScope
        zippingJob = ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                Timber.tag(TAG).e("shareLogs failed: ${throwable.message}")
                _shareLogsEvent.trySend(ShareLogsEvent.Failed)
            }
        ) {
            try {
                // A null result maps to NoLogs, and a file maps to ArchiveReady with its absolute
                // path.
                val event = logsManager.zipLogs()
                    ?.let { ShareLogsEvent.ArchiveReady(it.absolutePath) }
                    ?: ShareLogsEvent.NoLogs
                _shareLogsEvent.trySend(event)
            } finally {
                // Runs on success, failure and cancellation, so shareLogs can always be called
                // again.
                _isPreparingArchive.update { false }
            }
        }
    }

    companion object {
        private const val TAG = "SendLogsViewModel"
    }
}
