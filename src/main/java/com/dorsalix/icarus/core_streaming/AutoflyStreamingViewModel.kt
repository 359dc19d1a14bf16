/*
 * Connects Android lifecycle events and user actions to a stream manager that broadcasts drone
 * video. Three lazily built observers send app, fragment and view lifecycle events to overridable
 * hooks. Fragment creation starts the listeners and initialises the manager; view creation
 * registers a YUV frame callback that feeds the manager, and view stop and start pause and resume
 * the stream. Remote access choices go through onChangeRemoteAccessClick, which emits session
 * events and starts or stops streaming. In screen-share mode, starting emits on
 * startOrStopScreenShare instead, and the result comes back through onScreenServiceStarted or
 * onScreenShareDenied.
 */
package com.dorsalix.icarus.core_streaming

import android.content.Intent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.YuvDataFrameCallback
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AudioStatus
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ReconnectStreamData
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.core_models.local.StreamStats
import com.dorsalix.icarus.core_models.local.StreamType
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

open class AutoflyStreamingViewModel(
    private val networkConnectivityManager: NetworkConnectivityManager,
    protected val streamManager: AutoflyBaseStreamManager,
    private val streamDataSource: AutoflyStreamDataSource,
    private val framesManager: AutoflyFramesManager,
    private val userConfigManager: UserConfigManager,
    private val eventsManager: AutoflyEventsManager,
) : BaseViewModel() {

    /**
     * Built lazily, so every access returns the same instance, and a caller can remove the same
     * observer it added; resume, pause and any other events are ignored.
     */
    val appLifecycleObserver by lazy {
        LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    onAppCreate()
                }

                Lifecycle.Event.ON_START -> {
                    onAppStart()
                }

                Lifecycle.Event.ON_STOP -> {
                    onAppStop()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    onAppDestroy()
                }

                else -> {}
            }
        }
    }
    /**
     * Reacts only to create and destroy, which bracket the listeners and the manager's
     * init/onDestroy pair.
     */
    val fragmentLifecycleObserver by lazy {
        LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    onFragmentCreate()
                }


                Lifecycle.Event.ON_DESTROY -> {
                    onFragmentDestroy()
                }

                else -> {}
            }
        }
    }
    val viewLifecycleObserver by lazy {
        LifecycleEventObserver { _: LifecycleOwner, event: Lifecycle.Event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    onViewCreate()
                }

                Lifecycle.Event.ON_START -> {
                    onViewStart()
                }

                Lifecycle.Event.ON_STOP -> {
                    onViewStop()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    onViewDestroy()
                }

                else -> {}
            }
        }
    }

    val usingScreenShare get() = streamManager.usingScreenShare
    val currentRemoteAccess: RemoteAccess get() = streamManager.currentRemoteAccess
    val currentRemoteAccessFlow: Flow<RemoteAccess> get() = streamManager.currentRemoteAccessFlow
    val currentStreamType: StreamType get() = streamManager.currentStreamType
    val currentStreamTypeFlow: Flow<StreamType> get() = streamManager.currentStreamTypeFlow
    val localAudioStatusFlow: Flow<AudioStatus> get() = streamManager.localAudioStatusFlow
    val remoteAudioStatus: Flow<AudioStatus> get() = streamManager.remoteAudioStatusFlow
    /**
     * Null stats values are dropped, so collectors only ever see real StreamStats.
     */
    val streamStats: Flow<StreamStats> get() = streamManager.streamStatsFlow.filterNotNull()
    val isStreamOn: Boolean get() = streamManager.isStreamOn
    fun isStreamOnFlow(): Flow<Boolean> = streamManager.isStreamOnFlow
    /**
     * The one-slot extra buffer lets tryEmit in startStream and stopStream hand off a value
     * without suspending while a collector is busy; with no replay, a value emitted while nothing
     * collects is not delivered later.
     */
    val startOrStopScreenShare = MutableSharedFlow<Boolean>(extraBufferCapacity = 1)

    val needScreenShareRequestIntent: Boolean
        get() {
            // True only for the RTC_STREAM_WHIP type; every other stream type reports false.
            return streamManager.currentStreamType == StreamType.RTC_STREAM_WHIP
        }

    /**
     * Snapshot of the stream settings taken when the network drops during an active stream; it is
     * non-null only between that loss and the next available signal.
     */
    private var reconnectStreamData: ReconnectStreamData? = null
    private var yuvDataListener: YuvDataFrameCallback? = null
    /**
     * Holds the collectors from initListeners so that a repeated fragment creation cancels the old
     * ones instead of stacking duplicates.
     */
    private val listenerJobs = mutableListOf<Job>()

    protected open fun onAppCreate() {}
    protected open fun onAppStart() {}
    protected open fun onAppStop() {}
    /**
     * Also called from onCleared, so the manager's onDestroy can run after a fragment destroy, an
     * app destroy and clearing.
     */
    protected open fun onAppDestroy() {
        streamManager.onDestroy()
    }

    protected open fun onFragmentCreate() {
        initListeners()
        streamManager.init()
    }

    protected open fun onFragmentDestroy() {
        // Ends the broadcast first, so a RemoteSessionEnded event is emitted while the stream is
        // still on, before the manager is torn down.
        onChangeRemoteAccessClick(RemoteAccess.NO_BROADCAST)
        streamManager.onDestroy()
    }

    protected open fun onViewCreate() {
        val listener = object : YuvDataFrameCallback {
            override fun onDataReceive(data: YuvData) {
                streamManager.handleYuvFrame(data)
            }
        }
        framesManager.addCallback(listener)
        // Kept so that onViewDestroy removes exactly the instance that was added.
        yuvDataListener = listener
    }

    /**
     * Private, unlike the other hooks, so subclasses cannot override it.
     */
    private fun onViewStart() {
        resumeStreamIfNeeded()
    }

    protected open fun onViewStop() {
        stopStreamIfNeeded()
    }

    protected open fun onViewDestroy() {
        yuvDataListener?.let(framesManager::removeCallback)
        yuvDataListener = null
    }

    override fun onCleared() {
        onAppDestroy()
        super.onCleared()
    }

    /**
     * Each flow is collected on defaultCoroutineScope; the empty catch swallows an upstream error,
     * which quietly ends that one collector.
     */
    protected open fun initListeners() {
        listenerJobs.forEach { it.cancel() }
        listenerJobs.clear()
        listenerJobs += networkConnectivityManager.isNetworkAvailableFlow
            .onEach { isAvailable ->
                if (isAvailable) {
                    // Restores the saved type (only if one was recorded) and the screen-share mode
                    // before the access mode, so a restart triggered by onChangeRemoteAccessClick
                    // uses the old settings.
                    reconnectStreamData?.let {
                        it.streamType?.let(streamManager::setStreamType)
                        streamManager.setScreenShareMode(it.isScreenShare)
                        onChangeRemoteAccessClick(it.remoteAccess)
                    }
                    // Cleared even when nothing was saved, so a repeated available signal does
                    // nothing.
                    reconnectStreamData = null
                } else if (isStreamOn) {
                    reconnectStreamData = ReconnectStreamData(
                        streamType = streamManager.currentStreamType,
                        remoteAccess = streamManager.currentRemoteAccess,
                        isScreenShare = usingScreenShare
                    )
                    // This sets the access mode to NO_BROADCAST, so the snapshot is the only
                    // record of the previous mode.
                    onChangeRemoteAccessClick(RemoteAccess.NO_BROADCAST)
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)

        listenerJobs += streamDataSource.isDroneConnectedFlow()
            .onEach { isConnected ->
                if (!isConnected) {
                    // Leaves currentRemoteAccess as it was, so resumeStreamIfNeeded can restart
                    // the stream on the next view start once the drone is connected again.
                    stopStreamIfNeeded()
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)

        listenerJobs += streamManager.onScreenShareDeniedEvent
            .onEach {
                onChangeRemoteAccessClick(RemoteAccess.NO_BROADCAST)
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * Screen-share streams keep running through view stops and drone disconnects.
     */
    private fun stopStreamIfNeeded() {
        if (isStreamOn && !streamManager.usingScreenShare) {
            stopStream()
        }
    }

    private fun resumeStreamIfNeeded() {
        // Resumes only if the drone is connected, the stream is off, an access mode other than
        // NO_BROADCAST is set and autostart is off.
        if (streamDataSource.isDroneConnected()
            && !isStreamOn
            && streamManager.currentRemoteAccess != RemoteAccess.NO_BROADCAST
            && !StreamingConfig.isAutostart
        ) {
            startStream()
        }
    }

    /**
     * For NO_BROADCAST, the session-ended event with its duration fires only if a stream is on,
     * but the stream is stopped in every case. For another mode, for example choosing
     * BROADCAST_ONLY while it is already current, no request event fires, yet the stream still
     * starts if it is off.
     */
    fun onChangeRemoteAccessClick(remoteAccess: RemoteAccess) {
        when (remoteAccess) {
            RemoteAccess.NO_BROADCAST -> {
                if (isStreamOn) {
                    eventsManager.provideEvent(AutoflyEvent.RemoteSessionEnded(streamManager.getCurrentStreamDurationSeconds()))
                }
                streamManager.currentRemoteAccess = RemoteAccess.NO_BROADCAST
                stopStream()
            }

            else -> {
                if (streamManager.currentRemoteAccess != remoteAccess) {
                    eventsManager.provideEvent(AutoflyEvent.RemoteSessionRequested(remoteAccess.name))
                }
                streamManager.currentRemoteAccess = remoteAccess
                if (!isStreamOn) startStream()
            }
        }
    }

    fun switchLocalAudioEnable() {
        streamManager.switchLocalAudioEnable()
    }

    fun switchRemoteAudioEnable() {
        streamManager.switchRemoteAudioEnable()
    }

    fun startStream() {
        // Any exception resets the access mode to NO_BROADCAST, with no session event.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            streamManager.currentRemoteAccess = RemoteAccess.NO_BROADCAST
        }) {
            // In screen-share mode this only signals the UI to start capture; the manager starts
            // later, through onScreenServiceStarted.
            if (usingScreenShare) {
                startOrStopScreenShare.tryEmit(true)
            } else {
                streamManager.startStream()
            }
        }
    }

    fun stopStream() {
        // Emits false even when not screen sharing, so collectors receive a stop signal on every
        // stop.
        startOrStopScreenShare.tryEmit(false)
        streamManager.stopStream()
    }

    fun changeStreamType(streamType: StreamType) {
        // Exceptions are swallowed; a running stream restarts with a 300 ms pause so that it picks
        // up the new type, while a stopped stream stays stopped.
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            streamManager.setStreamType(streamType)
            if (isStreamOn) {
                stopStream()
                delay(300)
                startStream()
            }
        }
    }

    suspend fun isFullControlEnable(): Boolean {
        return userConfigManager.isFullAccess()
    }

    fun onChangeScreenShareClick() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // Toggles the mode and restarts a running stream in the same way as changeStreamType.
            streamManager.setScreenShareMode(!streamManager.usingScreenShare)
            if (isStreamOn) {
                stopStream()
                delay(300)
                startStream()
            }
        }
    }

    /**
     * Turning the stream on always selects BROADCAST_ONLY, whatever mode was used before.
     */
    fun startOrStopStream() {
        if (isStreamOn) {
            onChangeRemoteAccessClick(RemoteAccess.NO_BROADCAST)
        } else {
            onChangeRemoteAccessClick(RemoteAccess.BROADCAST_ONLY)
        }
    }

    fun onScreenServiceStarted(acceptIntent: Intent?) {
        // A false result ends the session through NO_BROADCAST, with stop and event; an exception
        // only resets the access mode.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            streamManager.currentRemoteAccess = RemoteAccess.NO_BROADCAST
        }) {
            val success = streamManager.onScreenShareAccepted(acceptIntent)
            if (!success) {
                onChangeRemoteAccessClick(RemoteAccess.NO_BROADCAST)
            }
        }
    }

    fun onScreenShareDenied() {
        // Runs on defaultCoroutineScope rather than on the caller's thread.
        defaultCoroutineScope.launch {
            onChangeRemoteAccessClick(RemoteAccess.NO_BROADCAST)
        }
    }

}
