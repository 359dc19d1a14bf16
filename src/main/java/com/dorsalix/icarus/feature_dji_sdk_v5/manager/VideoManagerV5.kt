/*
 * Connects the DJI MSDK v5 camera stream manager and camera keys to the app's state flows and
 * frame pipeline. The lifecycle observer registers the available-camera and vision assist
 * listeners on start and removes them on stop. When the SDK reports cameras,
 * onAvailableCameraUpdated picks a current camera. setCurrentCameraIndex then cancels every key
 * listen held by this manager and subscribes again to camera type, lens range, current lens and
 * photo ratio for that camera. YUV frames reach framesManager only while the stream or the
 * conductor asks for them, and the last frame size and photo ratio feed frameCoordinatesToScreen.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.view.Surface
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyFormat

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.dorsalix.icarus.core_common.AutoflyFramesManager
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.YuvData
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.AutoflyPhotoRatio
import com.dorsalix.icarus.core_models.local.detection.DetectionPoint
import com.dorsalix.icarus.core_models.local.detection.DetectionRect
import com.dorsalix.icarus.core_models.local.detection.DetectionRectWithInfo
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.numberValue
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toAutoflyPhotoRatio
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toLensType
import com.dorsalix.icarus.sdk_dji_v5_impl.util.toSDKFormat

import dji.sdk.keyvalue.key.CameraKey
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.camera.CameraType
import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType
import dji.sdk.keyvalue.value.common.ComponentIndexType
import dji.sdk.keyvalue.value.flightassistant.VisionAssistDirection
import dji.v5.common.callback.CommonCallbacks.CompletionCallback
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.interfaces.ICameraStreamManager.AvailableCameraUpdatedListener
import dji.v5.manager.interfaces.ICameraStreamManager.CameraFrameListener
import dji.v5.manager.interfaces.ICameraStreamManager.FrameFormat
import dji.v5.manager.interfaces.ICameraStreamManager.ScaleType
import dji.v5.manager.interfaces.ICameraStreamManager.VisionAssistStatusListener

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

import timber.log.Timber

/**
 * A feature, responsible of working with video feed.
 */
class VideoManagerV5(
    private val keyManager: DJIKeyManager,
    private val framesManager: AutoflyFramesManager,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager(), AvailableCameraUpdatedListener {

    /**
     * Built lazily so one observer instance is handed to a lifecycle. It maps ON_START and
     * ON_STOP, not create and destroy, so listeners are registered and removed each time the owner
     * starts and stops. The Result values of both calls are discarded.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> onCreate()
                Lifecycle.Event.ON_STOP -> onDestroy()
                else -> Unit
            }
        }
    }

    /**
     * Each assignment goes through the setter into the StateFlow; tryEmit on a MutableStateFlow
     * always succeeds, and a value equal to the current one is conflated, so collectors see no
     * duplicate.
     */
    private var availableCameras: List<ComponentIndexType> = emptyList()
        set(value) {
            field = value
            _availableCamerasFlow.tryEmit(value)
        }
    /**
     * The backing field is initialized before this line by declaration order, so the flow starts
     * at the empty list; the initializer writes the field directly and never runs the setter.
     */
    private val _availableCamerasFlow = MutableStateFlow(availableCameras)
    val availableCamerasFlow = _availableCamerasFlow.asStateFlow()

    private var availableLenses: List<CameraVideoStreamSourceType> = emptyList()
        set(value) {
            field = value
            _availableLensesFlow.tryEmit(value)
        }
    private val _availableLensesFlow = MutableStateFlow(availableLenses)
    val availableLensesFlow = _availableLensesFlow.asStateFlow()

    /**
     * Readable outside but only assigned here, by listenCurrentLens, so the value and
     * currentLensFLow stay in step.
     */
    var currentLens: CameraVideoStreamSourceType = CameraVideoStreamSourceType.UNKNOWN
        private set(value) {
            field = value
            _currentLensFLow.tryEmit(value)
        }

    private val _currentLensFLow = MutableStateFlow(currentLens)
    val currentLensFLow = _currentLensFLow.asStateFlow()

    /**
     * Stays UNKNOWN until onAvailableCameraUpdated selects a camera; the listen helpers return
     * early while it is UNKNOWN.
     */
    var currentCamera: ComponentIndexType = ComponentIndexType.UNKNOWN
        private set(value) {
            field = value
            _currentCameraFlow.tryEmit(value)
        }

    private val _currentCameraFlow = MutableStateFlow(currentCamera)
    val currentCameraFlow = _currentCameraFlow.asStateFlow()

    /**
     * Only a non-null KeyCameraType report changes this, so a null report keeps the previous type.
     */
    private var currentCameraType: CameraType = CameraType.NOT_SUPPORTED
        set(value) {
            field = value
            _currentCameraTypeFlow.tryEmit(value)
        }

    private val _currentCameraTypeFlow = MutableStateFlow(currentCameraType)
    val currentCameraTypeFlow = _currentCameraTypeFlow.asStateFlow()

    /**
     * Emitted after every camera switch so surfaces can be put again for the new camera. With no
     * subscribers the emission is dropped; with subscribers one pending value is buffered and a
     * further tryEmit while it is full returns false.
     */
    val updateSurfaceView = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /**
     * Fed by the listener below and by onAvailableCameraUpdated, which sets isAvailable.
     */
    private val _visionAssistStateFlow = MutableStateFlow(VisionAssistState())
    val visionAssistStateFlow = _visionAssistStateFlow.asStateFlow()

    // mirrors vision assist status updates from the SDK into the state flow
    private val visionAssistStatusListener = object : VisionAssistStatusListener {
        // Logs the SDK report, then copies the flag into the state; the other fields are kept.
        override fun onVisionAssistEnabled(isEnable: Boolean) {
            Timber.tag(TAG).i("onVisionAssistEnabled: $isEnable")
            _visionAssistStateFlow.update { it.copy(isEnabled = isEnable) }
        }

        // Only the direction field changes; selectNextVisionAssistDirection reads it as the
        // starting point.
        override fun onVisionAssistViewDirectionUpdated(direction: VisionAssistDirection) {
            Timber.tag(TAG).i("onVisionAssistViewDirectionUpdated: $direction")
            _visionAssistStateFlow.update { it.copy(direction = direction) }
        }

        // toList copies the SDK's mutable list so later changes to it cannot alter the stored
        // state.
        override fun onVisionAssistViewDirectionRangeUpdated(directions: MutableList<VisionAssistDirection>) {
            Timber.tag(TAG).i("onVisionAssistViewDirectionRangeUpdated: $directions")
            _visionAssistStateFlow.update { it.copy(directionRange = directions.toList()) }
        }
    }

    /**
     * Emitted only by onDelayedViewsAdded; the buffer of one lets tryEmit succeed without
     * suspending while a subscriber is slow.
     */
    private val _updateSourceForceFlow = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val updateSourceForceFlow: SharedFlow<Unit> = _updateSourceForceFlow.asSharedFlow()

    /**
     * Holds 16:9 until a KeyPhotoRatio report arrives, and falls back to it for null or unmapped
     * ratios.
     */
    private val _videoFeedAspectRatioFlow = MutableStateFlow<AutoflyPhotoRatio>(AutoflyPhotoRatio.RATIO_16_9)
    val videoFeedAspectRatioFlow = _videoFeedAspectRatioFlow.asStateFlow()

    /**
     * Read by frameCoordinatesToScreen, so coordinate mapping uses the latest reported ratio.
     */
    private val photoAspectRatio: AutoflyPhotoRatio
        get() = _videoFeedAspectRatioFlow.value

    // keeps track of latest processed lens, for internal use
    private var lastObservedLens: CameraVideoStreamSourceType? = null

    /**
     * Set by handleStreamChangeEvent; frames are received while this or conductorNeedsFrames is
     * true.
     */
    private var streamNeedsFrames = false

    /**
     * Set by handleConductorTrackingChangeEvent; independent of the stream flag.
     */
    private var conductorNeedsFrames = false

    private val shouldListenFrames: Boolean
        get() = streamNeedsFrames || conductorNeedsFrames

    /**
     * Internal variable used to acquired frames data listener.
     */
    private var framesListener: CameraFrameListener? = null
    /**
     * Written from each frame callback and never reset, not even by stopListenYuvFrames; while
     * both are null frameCoordinatesToScreen returns null.
     */
    private var frameWidth: Int? = null
    private var frameHeight: Int? = null

    /**
     * Register the available camera and vision assist listeners.
     */
    private fun onCreate(): Result<Unit?> {
        // Each SDK call sits inside runCatching, and a null MediaDataCenter or stream manager
        // skips the call without an error. Registering this makes the SDK call
        // onAvailableCameraUpdated, which starts camera selection.
        return runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.addAvailableCameraUpdatedListener(this)
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.run {
                    addVisionAssistStatusListener(visionAssistStatusListener)
                }
        }
    }

    /**
     * Destroy this manager and cancel all it's flows.
     */
    private fun onDestroy(): Result<Unit> {
        // Frames are stopped first so no frame listener outlives the stop. Then the SDK listeners
        // are removed and every key listen held by this manager is cancelled.
        return runCatching {
            stopListenYuvFrames()
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.removeAvailableCameraUpdatedListener(this)
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.apply {
                    removeVisionAssistStatusListener(visionAssistStatusListener)
                }
            // cancel all keys
            keyManager.cancelListen(this)
            // cancel coroutine scopes binded to this lifecycle
            cancelScopes()
        }
    }

    /**
     * Call whenever a delayed view is added. This will allow to update the stream source.
     */
    fun onDelayedViewsAdded() {
        // Makes subscribers of updateSourceForceFlow refresh their stream source after late views
        // appear.
        _updateSourceForceFlow.tryEmit(Unit)
    }

    /**
     * Only writes the key; currentLens changes later, when the KeyCameraVideoStreamSource listen
     * from listenCurrentLens reports the new value.
     */
    fun changeCurrentLens(lensType: CameraVideoStreamSourceType) {
        keyManager.set(
            CameraKey.KeyCameraVideoStreamSource,
            currentCamera,
            lensType,
        )
    }

    /**
     * Place a view surface where you need, to see a signal from drone.
     */
    fun putCameraStreamSurface(
        surface: Surface,
        width: Int,
        height: Int,
        scaleType: ScaleType = ScaleType.CENTER_INSIDE,
    ): Result<Unit?> {
        // The surface is bound to whatever currentCamera is at call time; after a camera switch,
        // updateSurfaceView tells views to put their surface again.
        return runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.putCameraStreamSurface(
                    currentCamera,
                    surface,
                    width,
                    height,
                    scaleType,
                )
        }
    }

    /**
     * Attempt to remove previously added camera stream surface.
     */
    fun removeCameraStreamSurface(surface: Surface): Result<Unit?> {
        // Errors thrown by the SDK are captured in the Result; a null stream manager gives a
        // successful null.
        return runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.removeCameraStreamSurface(surface)
        }
    }

    /**
     * Place a view surface where you need, to see a signal from vision assist channel.
     */
    fun putVisionAssistSurface(
        surface: Surface,
        width: Int,
        height: Int,
        scaleType: ScaleType = ScaleType.CENTER_INSIDE,
    ): Result<Unit?> {
        // Always uses the VISION_ASSIST index, whatever currentCamera is.
        return runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.putCameraStreamSurface(
                    ComponentIndexType.VISION_ASSIST,
                    surface,
                    width,
                    height,
                    scaleType,
                )
        }
    }

    /**
     * The SDK outcome arrives later through the logging callback, so the Result only captures
     * exceptions thrown during the call itself.
     */
    fun enableVisionAssist(enable: Boolean): Result<Unit?> {
        return runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.enableVisionAssist(
                    enable,
                    loggingCallback("enableVisionAssist($enable)"),
                )
        }
    }

    /**
     * A press while disabled only requests enabling and returns, so the direction moves on a later
     * press. A null from nextDirection makes the press do nothing.
     */
    fun selectNextVisionAssistDirection() {
        val state = _visionAssistStateFlow.value
        if (!state.isEnabled) {
            enableVisionAssist(true)
            return
        }

        val nextDirection = state.nextDirection() ?: return
        Timber.tag(TAG).i("selectNextVisionAssistDirection: ${state.direction} -> $nextDirection")

        // The Result is discarded; success or failure is only logged by the callback.
        runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.setVisionAssistViewDirection(
                    nextDirection,
                    loggingCallback("setVisionAssistViewDirection($nextDirection)"),
                )
        }
    }

    /**
     * Builds a callback that logs the action text with its outcome and has no other effect.
     */
    private fun loggingCallback(action: String) = object : CompletionCallback {
        override fun onSuccess() {
            Timber.tag(TAG).i("$action: success")
        }

        override fun onFailure(error: IDJIError) {
            Timber.tag(TAG).e("$action: failed $error")
        }
    }

    /**
     * Call, in case your stream has changed state.
     *
     * This will inherently drive the state of listening to the yuv frames.
     */
    fun handleStreamChangeEvent(isStreamOn: Boolean) {
        // Turning the stream off stops frames only when the conductor is not tracking either.
        streamNeedsFrames = isStreamOn
        applyFrameListening()
    }

    /**
     * Call, in case conductor's tracking has changed.
     *
     * This will inherently drive the state of listening to the yuv frames.
     */
    fun handleConductorTrackingChangeEvent(isTracking: Boolean) {
        // Same rule as the stream flag: frames stop only when both flags are false.
        conductorNeedsFrames = isTracking
        applyFrameListening()
    }

    /**
     * listenYuvFrames removes any existing listener before adding one, so repeated calls replace
     * the listener and never stack a second one.
     */
    private fun applyFrameListening() {
        if (shouldListenFrames) {
            listenYuvFrames()
        } else {
            stopListenYuvFrames()
        }
    }

    /**
     * Only logs; the enable map does not affect camera selection.
     */
    override fun onCameraStreamEnableUpdate(cameraStreamEnableMap: MutableMap<ComponentIndexType, Boolean>) {
        Timber.tag(TAG).i("onCameraStreamEnableUpdate: $cameraStreamEnableMap")
    }

    /**
     * Order matters: the raw list is published first, then vision assist availability, then a
     * camera is chosen. Example: current UNKNOWN and list [FPV, X, VISION_ASSIST], with X any
     * other index, picks X through the second branch. [FPV, VISION_ASSIST] picks FPV through the
     * last branch. [VISION_ASSIST] alone or an empty list selects nothing and leaves currentCamera
     * unchanged.
     */
    override fun onAvailableCameraUpdated(availableCameraList: MutableList<ComponentIndexType>) {
        Timber.tag(TAG).i("onAvailableCameraUpdated: $availableCameraList")
        availableCameras = availableCameraList

        // isAvailable tracks whether the latest list holds VISION_ASSIST; enabled and direction
        // are kept.
        _visionAssistStateFlow.update {
            it.copy(isAvailable = availableCameraList.contains(ComponentIndexType.VISION_ASSIST))
        }

        when {
            // if current camera already exists in the list
            currentCamera != ComponentIndexType.UNKNOWN &&
                availableCameraList.contains(currentCamera) -> {
                // The current camera is selected again even though it did not change, so all its
                // subscriptions and the frame listener are rebuilt.
                Timber.tag(TAG).i("onAvailableCameraUpdated: set camera ${currentCamera.name}")
                setCurrentCameraIndex(currentCamera)
            }

            // if we can get first non-fpv/unknown camera, use it
            availableCameras.firstOrNull {
                // A camera that is neither FPV, UNKNOWN nor VISION_ASSIST is preferred; this same
                // predicate runs again in the branch body.
                it != ComponentIndexType.FPV &&
                    it != ComponentIndexType.UNKNOWN &&
                    it != ComponentIndexType.VISION_ASSIST
            } != null -> {
                // Finds the same first match the branch condition found, so the let body always
                // runs here.
                availableCameras.firstOrNull {
                    it != ComponentIndexType.FPV &&
                        it != ComponentIndexType.UNKNOWN &&
                        it != ComponentIndexType.VISION_ASSIST
                }?.let { camera ->
                    Timber.tag(TAG).i("onAvailableCameraUpdated: set first camera ${camera.name}")
                    setCurrentCameraIndex(camera)
                }
            }

            // as a last option, get first camera ignoring any special names
            else -> {
                // FPV and UNKNOWN are allowed at this point; VISION_ASSIST never becomes the
                // current camera.
                availableCameraList.firstOrNull { it != ComponentIndexType.VISION_ASSIST }?.let { camera ->
                    Timber.tag(TAG).i("onAvailableCameraUpdated: set first camera (run) ${camera.name}")
                    setCurrentCameraIndex(camera)
                }
            }
        }
    }

    /**
     * Set current camera index. Then the frame listener and lenses / ratios listeners will be
     * applied to a new camera.
     */
    private fun setCurrentCameraIndex(cameraIndex: ComponentIndexType) {
        // Steps run in a fixed order: old key listens and the frame listener are dropped while
        // currentCamera still names the old camera, the new index is set, the key subscriptions
        // are rebuilt for it, frames resume if either flag wants them, and then views are told to
        // put their surfaces again.
        Timber.tag(TAG).i("setCurrentCamera: ${cameraIndex.name}")
        keyManager.cancelListen(this)
        stopListenYuvFrames()
        currentCamera = cameraIndex
        listenCameraType()
        listenAvailableLens()
        listenCurrentLens() // also contains ratio options for current lens
        applyFrameListening()
        updateSurfaceView.tryEmit(Unit)
    }

    private fun listenCameraType() {
        // No KeyCameraType listen is made for UNKNOWN, so currentCameraType keeps its last value.
        if (currentCamera == ComponentIndexType.UNKNOWN) return
        keyManager.listen(
            key = CameraKey.KeyCameraType,
            componentIndexType = currentCamera,
            holder = this,
        ) { type ->
            Timber.tag(TAG).i("KeyCameraType: ${type?.name}")
            if (type != null) {
                currentCameraType = type
            }
        }
    }

    /**
     * Subscribe to a list of available lenses for current camera.
     */
    private fun listenAvailableLens() {
        // Cleared before the UNKNOWN check so lenses of a previous camera never stay published.
        availableLenses = mutableListOf()
        if (currentCamera == ComponentIndexType.UNKNOWN) return
        keyManager.listen(
            key = CameraKey.KeyCameraVideoStreamSourceRange,
            componentIndexType = currentCamera,
            holder = this,
        ) { ranges ->
            Timber.tag(TAG).i("KeyCameraVideoStreamSourceRange: $ranges")
            // A null range is published as an empty list.
            availableLenses = ranges ?: emptyList()
        }
    }

    /**
     * Subscribe to current lens, so that only ratios for current lens are in the scope.
     */
    private fun listenCurrentLens() {
        // reset to default value.
        currentLens = CameraVideoStreamSourceType.DEFAULT_CAMERA
        // forget what was observed last time.
        lastObservedLens = null

        // currentLens and lastObservedLens are reset above even when this returns early.
        if (currentCamera == ComponentIndexType.UNKNOWN) return
        keyManager.listen(
            key = CameraKey.KeyCameraVideoStreamSource,
            componentIndexType = currentCamera,
            holder = this,
        ) { lens ->
            Timber.tag(TAG).i("KeyCameraVideoStreamSource: ${lens?.name}")

            // null and UNKNOWN reports neither raise events nor replace the baseline. Example:
            // WIDE, then null, then ZOOM raises one swap from WIDE to ZOOM; the first lens after a
            // camera switch raises none because the baseline was cleared.
            if (lens != null && lens != CameraVideoStreamSourceType.UNKNOWN) {
                // report a lens swap when the observed lens type differs from the previous one
                val lastKnownLens = lastObservedLens
                if (lastKnownLens != null && lastKnownLens != lens) {
                    eventsManager.provideEvent(
                        AutoflyEvent.CameraLensSwapped(
                            newLens = lens.toAutoflyFormat().name,
                            previousLens = lastKnownLens.toAutoflyFormat().name,
                            source = "sdk",
                        ),
                    )
                }
                lastObservedLens = lens
            }

            // null maps to DEFAULT_CAMERA, while UNKNOWN is stored as UNKNOWN.
            currentLens = lens ?: CameraVideoStreamSourceType.DEFAULT_CAMERA
        }

        // subscribe to the photo ratio for current camera + lens.
        keyManager.listen(
            key = CameraKey.KeyPhotoRatio,
            componentIndexType = currentCamera,
            cameraType = currentLens.toLensType() ?: CameraLensType.CAMERA_LENS_DEFAULT,
            holder = this,
        ) { ratio ->
            Timber.tag(TAG).i("ratio for camera ${currentCamera.name}; lens = ${currentLens.name}; is ${ratio?.name}")
            // The ratio listen takes its lens from currentLens when that listen call is made, so
            // it is not renewed when currentLens changes later. A null ratio, or one that
            // toAutoflyPhotoRatio cannot map, publishes 16:9.
            _videoFeedAspectRatioFlow.update { _ ->
                if (ratio == null) {
                    AutoflyPhotoRatio.RATIO_16_9
                } else {
                    ratio.toAutoflyPhotoRatio() ?: AutoflyPhotoRatio.RATIO_16_9
                }
            }
        }
    }

    /**
     * Subscribe to frames of the current camera in the given format.
     */
    private fun listenYuvFrames(
        format: FrameFormat = FrameFormat.YUV420_888,
    ) {
        // Replaces any existing listener so only one frame listener is registered at a time.
        if (framesListener != null) {
            stopListenYuvFrames()
        }
        // The callback records the frame size, then wraps each frame with its SDK format name and
        // hands it to framesManager.
        val listener = CameraFrameListener { frameData, _, _, width, height, frameFormat ->
            // update frame width / height for a conductor
            frameWidth = width
            frameHeight = height
            // pass frame to conductor
            framesManager.onNewFrame(
                YuvData(
                    mediaFormatDjiName = frameFormat.name,
                    frame = frameData,
                    width = width,
                    height = height,
                ),
            )
        }
        // Registration errors are swallowed, and a null manager skips the call silently.
        runCatching {
            MediaDataCenter.getInstance()
                ?.cameraStreamManager
                ?.addFrameListener(currentCamera, format, listener)
        }
        // Stored even when registration failed or was skipped, so stopListenYuvFrames still tries
        // to remove it.
        framesListener = listener
    }

    /**
     * Cancel subscription to camera frames.
     */
    private fun stopListenYuvFrames() {
        // Removal errors are swallowed; the reference is cleared in either case.
        framesListener?.let {
            runCatching {
                MediaDataCenter.getInstance()
                    ?.cameraStreamManager
                    ?.removeFrameListener(it)
            }
        }
        framesListener = null
    }

    /**
     * Maps a frame coordinates to a screen coordinates.
     *
     * This relies on an assumption that photo and video ratios are the same for
     * every drone.
     */
    fun frameCoordinatesToScreen(
        detection: DetectionRectWithInfo,
        surfaceWidth: Int,
        surfaceHeight: Int,
    ): DetectionRect? {
        // these values reveal ACTUAL frame dimensions that are exposed to FrameListener
        val rawFrameWidth = frameWidth
        // Both sizes come from the last frame callback; the surface size comes from the caller.
        val rawFrameHeight = frameHeight

        // This ratio divides the frame width in translateRelativeToFit before the scale is chosen.
        val ratioValue = photoAspectRatio.toSDKFormat().numberValue()

        // we'll make a fit for frame, so frame's full region will be available
        // frame starts with top-left (0, 0)
        fun translateRelativeToFit(
            point: DetectionPoint,
            frameWidth: Int,
            frameHeight: Int,
            surfaceWidth: Int,
            surfaceHeight: Int,
            aspectRatio: Float,
        ): DetectionPoint {
            // calculate scale factors between surface and frame
            val correctedFrameWidth = (frameWidth / aspectRatio).toDouble()
            // Example with ratio 1, frame 1920x1080, surface 1280x1000: corrected width 1920,
            // scale X 0.6667, scale Y 0.9259.
            val preciseScaleX = surfaceWidth.toDouble() / correctedFrameWidth
            // Height is not corrected; only the width is divided by the ratio.
            val preciseScaleY = surfaceHeight.toDouble() / frameHeight.toDouble()

            // make uniform scaling to avoid distortion
            val scale = minOf(preciseScaleX, preciseScaleY)

            // calculate the dimensions of content, with corrected scaling
            val scaledFrameWidth = (frameWidth * scale)
            // Using the smaller scale keeps the whole frame visible; in the example the scaled
            // frame is 1280x720.
            val scaledFrameHeight = (frameHeight * scale)

            // calculate offset for content centering
            val offsetX = (surfaceWidth - scaledFrameWidth) / 2.0
            // offsetX uses the uncorrected scaled width. In the example offsetX is 0 and offsetY
            // is (1000 - 720) / 2 = 140.
            val offsetY = (surfaceHeight - scaledFrameHeight) / 2.0

            // calculate screen coordinates (int)
            val translatedX = (point.x * scale + offsetX).toInt()
            // toInt truncates toward zero. In the example the point (960, 540) maps to (640, 500).
            val translatedY = (point.y * scale + offsetY).toInt()

            return DetectionPoint(translatedX, translatedY)
        }

        // All four corners go through the same mapping; if no frame has arrived since
        // construction, the result is null.
        return if (rawFrameWidth != null && rawFrameHeight != null) {
            DetectionRect(
                p1 = translateRelativeToFit(
                    point = detection.rect.p1,
                    frameWidth = rawFrameWidth,
                    frameHeight = rawFrameHeight,
                    surfaceWidth = surfaceWidth,
                    surfaceHeight = surfaceHeight,
                    aspectRatio = ratioValue,
                ),
                p2 = translateRelativeToFit(
                    point = detection.rect.p2,
                    frameWidth = rawFrameWidth,
                    frameHeight = rawFrameHeight,
                    surfaceWidth = surfaceWidth,
                    surfaceHeight = surfaceHeight,
                    aspectRatio = ratioValue,
                ),
                p3 = translateRelativeToFit(
                    point = detection.rect.p3,
                    frameWidth = rawFrameWidth,
                    frameHeight = rawFrameHeight,
                    surfaceWidth = surfaceWidth,
                    surfaceHeight = surfaceHeight,
                    aspectRatio = ratioValue,
                ),
                p4 = translateRelativeToFit(
                    point = detection.rect.p4,
                    frameWidth = rawFrameWidth,
                    frameHeight = rawFrameHeight,
                    surfaceWidth = surfaceWidth,
                    surfaceHeight = surfaceHeight,
                    aspectRatio = ratioValue,
                ),
            )
        } else {
            null
        }
    }

    companion object {
        /**
         * Log tag shared by every Timber call in this manager.
         */
        const val TAG = "VideoManagerV5"
    }
}
