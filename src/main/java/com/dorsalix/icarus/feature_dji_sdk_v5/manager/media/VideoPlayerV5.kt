/*
 * Plays a media item either through the drone SDK's media manager onto a given surface or from a
 * local file through Android's MediaPlayer. Progress is published as a state flow and failures as
 * an error flow. Each play call tears down earlier playback, waits out a debounce, and then picks
 * a path by media type; if SDK playback was started earlier, it first stops that on the drone and
 * waits. On the SDK path a registered play-state listener drives the state, and on the file path a
 * polling job updates the position every half second. pause, resume, seek and stop branch on the
 * isDJI flag that play set last.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import android.media.MediaPlayer
import android.view.Surface

import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMedia
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.video.AutoflyVideoPlayer
import com.dorsalix.icarus.core_sdk_architecture.media.video.VideoPlaybackState
import com.dorsalix.icarus.core_sdk_architecture.media.video.VideoPlayerState

import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.datacenter.camera.StreamInfo
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.VideoPlayState
import dji.v5.manager.datacenter.media.VideoPlayStateListener
import dji.v5.manager.interfaces.ICameraStreamManager
import dji.v5.manager.interfaces.IMediaManager

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

import timber.log.Timber

class VideoPlayerV5 : AutoflyVideoPlayer {

    /**
     * Owned player for the file path; play and stopVideo release it, and the polling loop ends
     * once it is cleared.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * The one listener this class registered with the SDK media manager, kept so only it is
     * removed later.
     */
    private var videoPlayStateListener: VideoPlayStateListener? = null
    /**
     * Set by play only after the debounce, so calls made in between still route to the previous
     * item's path.
     */
    private var isDJI: Boolean = false
    /**
     * Set when SDK playback starts and cleared only in stopVideo; play reads it to decide whether
     * the drone must be told to stop first.
     */
    private var isDjiPlaybackInitiated: Boolean = false
    private var playJob: Job? = null
    private var positionJob: Job? = null

    private val _playbackState = MutableStateFlow(VideoPlaybackState())
    override val playbackState: StateFlow<VideoPlaybackState> = _playbackState.asStateFlow()

    /**
     * One extra buffer slot lets tryEmit succeed from callbacks without suspending; with no
     * collector the message is lost, and while the slot is still full a new message is dropped.
     */
    private val _errorFlow = MutableSharedFlow<String>(extraBufferCapacity = 1)
    override val errorFlow: SharedFlow<String> = _errorFlow.asSharedFlow()
    
    /**
     * SupervisorJob keeps one failing child from cancelling the rest, and the main dispatcher
     * keeps flow writes and MediaPlayer calls on one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun play(
        mediaFile: AutoflyMedia,
        surface: Surface,
        width: Int,
        height: Int
    ) {
        Timber.tag(TAG).d("Play requested: ${mediaFile.name}, type: ${mediaFile.type}")

        // File teardown runs right away, but stopping SDK playback must wait for the coroutine
        // because stopVideo suspends.
        playJob?.cancel()
        positionJob?.cancelCoroutine()
        positionJob = null
        try { mediaPlayer?.stop() } catch (_: Throwable) {}
        mediaPlayer?.release()
        mediaPlayer = null
        // The flag is left set until stopVideo clears it, so a job cancelled before its stop still
        // leaves the next call aware that earlier DJI playback must be stopped on the drone.
        val wasDjiPlaybackInitiated = isDjiPlaybackInitiated
        // Observers see idle during the debounce.
        _playbackState.value = VideoPlaybackState()
        
        // Each call cancels the prior job during its delay, so only the last request within 300 ms
        // reaches startPlayback.
        playJob = scope.launch {
            if (wasDjiPlaybackInitiated) {
                removeOwnVideoPlayStateListener()
                stopVideo()
                // Gives the drone 200 ms between stopping one video and starting the next.
                delay(DJI_STOP_START_DELAY_MS)
            }
            delay(DEBOUNCE_MS)
            
            // Any type other than DJI_V5 takes the file path.
            isDJI = mediaFile.type == AutoflyMediaType.DJI_V5
            Timber.tag(TAG).d("Playing media after debounce: ${mediaFile.name}")
            startPlayback(mediaFile, surface, width, height)
        }
    }

    private fun startPlayback(
        mediaFile: AutoflyMedia,
        surface: Surface,
        width: Int,
        height: Int
    ) {
        if (isDJI) {
            playDJI(mediaFile, surface, width, height)
        }
        else {
            playFile(mediaFile, surface)
        }
    }

    private fun playDJI(
        mediaFile: AutoflyMedia,
        surface: Surface,
        width: Int,
        height: Int
    ) {
        // A value that is not a MediaFile returns silently, leaving state idle and the initiated
        // flag unchanged.
        val djiMedia = mediaFile.djiMediaFile as? MediaFile ?: return
        isDjiPlaybackInitiated = true

        // Divided by 1000 and truncated, so 65900 becomes 65 seconds.
        val totalDuration = (djiMedia.duration / 1000).toInt()
        Timber.tag(TAG).d("Playing DJI media: ${mediaFile.name}, duration: ${totalDuration}s")

        // Drops a listener left from an earlier SDK start so two listeners never both write the
        // state.
        removeOwnVideoPlayStateListener()

        val playStateListener = VideoPlayStateListener { data ->
            val state = when (data.state) {
                VideoPlayState.PLAYING -> VideoPlayerState.PLAYING
                VideoPlayState.PAUSED -> VideoPlayerState.PAUSED
                else -> VideoPlayerState.IDLE
            }
            
            // Each callback builds a fresh state, so videoWidth and videoHeight keep their
            // defaults on this path; the position is truncated to whole seconds.
            _playbackState.value = VideoPlaybackState(
                state = state,
                durationSeconds = totalDuration,
                positionSeconds = data.playingPosition.toInt(),
            )
            
            Timber.tag(TAG).d("DJI video play state changed: $state, position: ${data.playingPosition}s")
        }
        videoPlayStateListener = playStateListener
        // Registered before the play request so state changes from its start reach the flow.
        MediaDataCenter.getInstance().mediaManager.addVideoPlayStateListener(playStateListener)

        MediaDataCenter.getInstance().mediaManager.playVideoToSurface(
            djiMedia,
            surface,
            width,
            height,
            ICameraStreamManager.ScaleType.CENTER_INSIDE,
            object : IMediaManager.MediaFrameListener {
                override fun onReceiveStream(data: ByteArray?, offset: Int, length: Int, info: StreamInfo) {
                    // Video stream data - handled by surface
                }

                // Resets state to idle and reports the message; the listener stays registered
                // until the next stop or play.
                override fun onError(error: IDJIError) {
                    Timber.tag(TAG).e("Error playing DJI video: ${error.description()}")
                    _playbackState.value = VideoPlaybackState()
                    _errorFlow.tryEmit("Error playing video: ${error.description()}")
                }
            }
        )
    }

    private fun playFile(
        mediaFile: AutoflyMedia,
        surface: Surface
    ) {
        val file = mediaFile.file ?: return
        // A fresh player each time; it is stored only after prepareAsync returns, so on an
        // exception only this method holds it and releases it.
        val player = MediaPlayer()
        
        try {
            player.setDataSource(file.absolutePath)
            player.setSurface(surface)
            
            player.setOnVideoSizeChangedListener { _, width, height ->
                _playbackState.value = _playbackState.value.copy(
                    videoWidth = width,
                    videoHeight = height
                )
            }
            
            player.setOnPreparedListener { mp ->
                mp.start()
                // Milliseconds truncated to seconds, so 12345 becomes 12.
                val duration = mp.duration / 1000
                _playbackState.value = VideoPlaybackState(
                    state = VideoPlayerState.PLAYING,
                    durationSeconds = duration
                )
                startPositionPolling(duration)
            }
            
            // The player stays allocated until the next play or stop, and the polling loop keeps
            // running but skips updates because isPlaying is false.
            player.setOnCompletionListener {
                _playbackState.value = VideoPlaybackState()
            }
            
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            player.setOnErrorListener { _, _, _ ->
                _playbackState.value = VideoPlaybackState()
                _errorFlow.tryEmit("Error playing video file")
                true
            }
            
            player.prepareAsync()
            mediaPlayer = player
            
        } catch (e: Exception) {
            // Covers failures from setDataSource, setSurface or prepareAsync.
            Timber.tag(TAG).e(e, "Failed to initialize media player for ${file.name}")
            player.release()
            mediaPlayer = null
            _playbackState.value = VideoPlaybackState()
            _errorFlow.tryEmit("Failed to play video: ${e.message}")
        }
    }
    
    private fun startPositionPolling(duration: Int) {
        // Only one polling loop runs per player.
        positionJob?.cancel()
        positionJob = scope.launch {
            while (isActive) {
                delay(500)
                // The loop ends once mediaPlayer is cleared; isPlaying is guarded because
                // MediaPlayer throws in an illegal state.
                val mp = mediaPlayer ?: break
                val isPlaying = try { mp.isPlaying } catch (_: Throwable) { false }
                // While paused, the last reported position is kept.
                if (isPlaying) {
                    _playbackState.value = _playbackState.value.copy(
                        positionSeconds = mp.currentPosition / 1000,
                        durationSeconds = duration
                    )
                }
            }
        }
    }

    override fun pause() {
        if (isDJI) {
            Timber.tag(TAG).d("Pausing DJI video")
            // SDK calls pass null callbacks, so state changes arrive only through the listener.
            MediaDataCenter.getInstance().mediaManager.pauseVideo(null)
        } else {
            try { mediaPlayer?.pause() } catch (_: Throwable) {}
            // State becomes paused even if pause threw or no player exists.
            _playbackState.value = _playbackState.value.copy(state = VideoPlayerState.PAUSED)
        }
    }

    override fun resume() {
        if (isDJI) {
            Timber.tag(TAG).d("Resuming DJI video")
            MediaDataCenter.getInstance().mediaManager.resumeVideo(null)
        } else {
            try { mediaPlayer?.start() } catch (_: Throwable) {}
            _playbackState.value = _playbackState.value.copy(state = VideoPlayerState.PLAYING)
        }
    }

    override fun stop() {
        playJob?.cancel()
        playJob = null
        // Runs in a coroutine because the SDK stop suspends until its callback.
        scope.launch { stopVideo() }
    }

    override fun seek(positionSeconds: Int) {
        if (isDJI) {
            MediaDataCenter.getInstance().mediaManager.seekVideo(positionSeconds, null)
        } else {
            // Seconds to milliseconds, so 42 becomes 42000.
            try { mediaPlayer?.seekTo(positionSeconds * 1000) } catch (_: Throwable) {}
        }
    }

    private fun removeOwnVideoPlayStateListener() {
        // Only this class's listener is removed; others registered with the manager stay.
        videoPlayStateListener?.let {
            MediaDataCenter.getInstance().mediaManager.removeVideoPlayStateListener(it)
        }
        videoPlayStateListener = null
    }

    override fun release() {
        playJob?.cancel()
        playJob = null
        // scope is cancelled below, so the stop runs in its own scope to let it finish.
        CoroutineScope(Dispatchers.Main).launch { stopVideo() }
        // After this, play launches nothing because the scope is cancelled.
        scope.cancel()
    }

    /**
     * Returns true when the file player was torn down or the SDK confirmed the stop, and false on
     * SDK failure or on a thrown error, in which case the state is not reset.
     */
    private suspend fun stopVideo(): Boolean {
        return try {
            // Cleared before suspending, so a play call made while the drone stop is pending does
            // not queue a second stop.
            isDjiPlaybackInitiated = false

            var result = true
            if (!isDJI) {
                positionJob?.cancelCoroutine()
                positionJob = null
                try { mediaPlayer?.stop() } catch (_: Throwable) {}
                mediaPlayer?.release()
                mediaPlayer = null
            } else {
                Timber.tag(TAG).d("Stopping DJI video")
                // Suspends until the SDK callback; the isActive checks avoid resuming a
                // continuation that was already cancelled.
                result = suspendCancellableCoroutine<Boolean> { continuation ->
                    MediaDataCenter.getInstance().mediaManager.stopVideo(object : CommonCallbacks.CompletionCallback {
                        override fun onSuccess() {
                            if (continuation.isActive) continuation.resume(true)
                        }
                        override fun onFailure(error: IDJIError) {
                            Timber.tag(TAG).e("Error stopping DJI video: ${error.description()}")
                            if (continuation.isActive) continuation.resume(false)
                        }
                    })
                }
                // Removed after the stop result, and the idle reset below overrides whatever the
                // listener last wrote.
                removeOwnVideoPlayStateListener()
            }
            _playbackState.value = VideoPlaybackState()
            result
        } catch (e: Throwable) {
            Timber.tag(TAG).w(e, "Error stopping video: ${e.message}")
            false
        }
    }

    companion object {
        private const val TAG = "VideoPlayerV5"
        /**
         * Window in which a newer play call replaces a pending one.
         */
        private const val DEBOUNCE_MS = 300L
        private const val DJI_STOP_START_DELAY_MS = 200L
    }
}
