/*
 * Connects the DJI SDK v5 perception manager to the app's obstacle model and publishes the results
 * as two state flows. Obstacle readings arrive through an SDK listener, pass through a one-slot
 * shared flow and throttleLatest, and reach handleObstacleData. That method grades the downward,
 * upward and horizontal readings against warn and brake distances taken from the latest
 * PerceptionInfo or from the companion defaults, then may play an audio alert. A second listener
 * keeps that PerceptionInfo and perceptionStateFlow current. init must run first: listeners are
 * added when the product connects and removed on disconnect or onDestroy, and obstacle state is
 * reset whenever the aircraft is not flying.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyHorizontalAngleObstacle
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirectionInfo
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionInfo
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyVerticalObstacle
import com.dorsalix.icarus.core_sdk_architecture.AutoflyObstacleAvoidanceManager
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.audioIntervalBaseOnLevel
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.audioResBaseOnLevel
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.getAvoidanceType
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.isPrecisionLandingEnable
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.isVisionPositioningEnable
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.levelBaseOnDistance
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.setObstacleAvoidanceType
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyFormat
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toSdkFormat
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.aircraft.perception.PerceptionManager
import dji.v5.manager.aircraft.perception.data.ObstacleData
import dji.v5.manager.aircraft.perception.data.PerceptionInfo
import dji.v5.manager.aircraft.perception.listener.ObstacleDataListener
import dji.v5.manager.aircraft.perception.listener.PerceptionInformationListener
import dji.v5.manager.interfaces.IPerceptionManager
import kotlin.random.Random
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The class keeps two pieces of shared mutable state: perceptionInfo, written by the perception
 * listener and read by handleObstacleData, and audioState, read and rewritten by playAudioIfNeed.
 */
class ObstacleAvoidanceManager(
    private val djiManager: DJIManager,
    private val audioUtil: AudioUtil,
) : AutoflyObstacleAvoidanceManager() {

    //----------------------------------------------------------------------------------------------
    // Fields
    //----------------------------------------------------------------------------------------------

    private var obstacleDataListener: ObstacleDataListener? = null

    /**
     * Latest SDK perception settings. It is null until the first callback, and until then
     * handleObstacleData uses the companion defaults and treats upward and downward avoidance as
     * off.
     */
    private var perceptionInfo: PerceptionInfo? = null

    private var perceptionInformationListener: PerceptionInformationListener? = null

    /**
     * Seeded with the construction time, so no alert can play until the level's interval has
     * passed since this object was created.
     */
    private var audioState: AudioState = AudioState(lastPlayedTime = System.currentTimeMillis())

    //----------------------------------------------------------------------------------------------
    // Lifecycle
    //----------------------------------------------------------------------------------------------

    fun init() {
        // Each true emission registers listeners and each false emission unregisters them. The
        // empty catch ends the collector silently if anything upstream throws.
        djiManager.isProductConnectedFlow
            .onEach { isConnected ->
                if (isConnected) {
                    initListeners()
                } else {
                    stopListeners()
                }
            }
            .catch { e -> }
            .launchIn(defaultCoroutineScope)

        // A null isFlying counts as not flying, so the published obstacle state is cleared to its
        // empty default in that case too.
        djiManager.isFlyingStateFlow
            .onEach { flyingState ->
                if (flyingState.isFlying != true) {
                    state = AutoflyObstacleState()
                }
            }
            .catch { e -> }
            .launchIn(defaultCoroutineScope)

        // Throttling is applied here, before handleObstacleData, so the listener only hands
        // readings over and never does the grading itself.
        handleObstacleDataFlow.asSharedFlow()
            .throttleLatest(300L)
            .onEach { obstacleData ->
                handleObstacleData(obstacleData)
            }
            .catch { e -> }
            .launchIn(defaultCoroutineScope)
    }

    /**
     * Removes both SDK listeners first, then calls the inherited cancelScopes.
     */
    fun onDestroy() {
        stopListeners()
        cancelScopes()
    }

    //----------------------------------------------------------------------------------------------
    // State
    //----------------------------------------------------------------------------------------------

    private val _stateFlow = MutableStateFlow(AutoflyObstacleState())
    override val stateFlow: StateFlow<AutoflyObstacleState> = _stateFlow.asStateFlow()

    /**
     * The property initializer writes the backing field directly, so the setter, and with it
     * _stateFlow, runs only on later assignments; both start from an empty AutoflyObstacleState.
     */
    override var state: AutoflyObstacleState = AutoflyObstacleState()
        private set(value) {
            field = value
            _stateFlow.update { value }
        }

    private val _perceptionStateFlow = MutableStateFlow(AutoflyPerceptionInfo())
    override val perceptionStateFlow: StateFlow<AutoflyPerceptionInfo> = _perceptionStateFlow.asStateFlow()

    /**
     * Same pattern as state: every assignment is mirrored into _perceptionStateFlow, so collectors
     * of perceptionStateFlow see each update.
     */
    override var perceptionState: AutoflyPerceptionInfo = AutoflyPerceptionInfo()
        private set(value) {
            field = value
            _perceptionStateFlow.update { value }
        }

    //----------------------------------------------------------------------------------------------
    // Actions
    //----------------------------------------------------------------------------------------------

    private val perceptionManager: IPerceptionManager?
        get() = PerceptionManager.getInstance()

    /**
     * The Float is widened to Double and the direction is mapped to the SDK type, and the callback
     * receives true or false from the SDK completion. If no perception manager instance is
     * available, the safe call skips everything and the callback is never invoked.
     */
    override fun changeBrakeDistance(
        direction: AutoflyPerceptionDirection,
        brakeDistance: Float,
        callback: ((Boolean) -> Unit)?,
    ) {
        perceptionManager?.setObstacleAvoidanceBrakingDistance(
            brakeDistance.toDouble(),
            direction.toSdkFormat(),
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    callback?.invoke(true)
                }

                override fun onFailure(error: IDJIError) {
                    callback?.invoke(false)
                }
            },
        )
    }

    /**
     * Same path as changeBrakeDistance but for the warning distance; a missing perception manager
     * again means no callback at all.
     */
    override fun changeWarnDistance(
        direction: AutoflyPerceptionDirection,
        warnDistance: Float,
        callback: ((Boolean) -> Unit)?,
    ) {
        perceptionManager?.setObstacleAvoidanceWarningDistance(
            warnDistance.toDouble(),
            direction.toSdkFormat(),
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    callback?.invoke(true)
                }

                override fun onFailure(error: IDJIError) {
                    callback?.invoke(false)
                }
            },
        )
    }

    /**
     * Unlike the other setters this one reports no result. It runs in defaultCoroutineScope, and
     * the empty exception handler swallows any failure.
     */
    override fun setObstacleAvoidanceType(type: AutoflyObstacleAvoidanceType) {
        defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            perceptionManager?.setObstacleAvoidanceType(type.toSdkFormat())
        }
    }

    /**
     * Enables or disables avoidance in one direction; the callback works as in
     * changeBrakeDistance.
     */
    override fun changePerceptionEnabled(
        direction: AutoflyPerceptionDirection,
        isEnabled: Boolean,
        callback: ((Boolean) -> Unit)?,
    ) {
        perceptionManager?.setObstacleAvoidanceEnabled(
            isEnabled,
            direction.toSdkFormat(),
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() {
                    callback?.invoke(true)
                }

                override fun onFailure(error: IDJIError) {
                    callback?.invoke(false)
                }
            },
        )
    }

    //----------------------------------------------------------------------------------------------
    // Listeners
    //----------------------------------------------------------------------------------------------

    private val handleObstacleDataFlow = MutableSharedFlow<ObstacleData>(
        replay = 0,
        extraBufferCapacity = 1,
    )

    /**
     * Called on every connected emission. The settings queries run in their own coroutine, so a
     * failure there is swallowed by the empty handler and does not stop the listener registration
     * below.
     */
    private fun initListeners() {
        defaultCoroutineScope.launch(
            CoroutineExceptionHandler { _, _ -> },
        ) {
            // Query the current perception settings
            perceptionManager?.getAvoidanceType()
            perceptionManager?.isVisionPositioningEnable()
            perceptionManager?.isPrecisionLandingEnable()
        }
        // tryEmit never suspends the SDK callback. handleObstacleDataFlow has no replay and one
        // extra buffer slot, so a reading that arrives while that slot is still occupied is
        // dropped rather than queued.
        obstacleDataListener = ObstacleDataListener { obstacleData ->
            handleObstacleDataFlow.tryEmit(obstacleData!!)
        }.also { perceptionManager?.addObstacleDataListener(it) }

        // Perception info is handled directly on the callback without throttling, so
        // perceptionInfo holds the most recent settings.
        perceptionInformationListener = PerceptionInformationListener { info ->
            handlePerceptionInfo(info)
        }.also { perceptionManager?.addPerceptionInformationListener(it) }
    }

    /**
     * Can be called when nothing is registered, because both removals are skipped for null
     * listeners. Nulling the fields prevents a second removal.
     */
    private fun stopListeners() {
        obstacleDataListener?.let { perceptionManager?.removeObstacleDataListener(it) }
        obstacleDataListener = null

        perceptionInformationListener?.let { perceptionManager?.removePerceptionInformationListener(it) }
        perceptionInformationListener = null
    }

    /**
     * runCatching turns any exception into a failed Result, so the collector in init keeps
     * running. Nothing is published while not flying, which leaves in place the state reset by the
     * isFlyingStateFlow collector.
     */
    private fun handleObstacleData(obstacleData: ObstacleData) = runCatching {
        if (djiManager.isFlying().isFlying != true) {
            // If we re not flying, dont handle obstacle avoidance
            return@runCatching
        }

        // Horizontal thresholds come from the latest perception settings in metres, defaulting to
        // 5 for warning and 2 for braking.
        val horizontalWarnDistances = perceptionInfo?.horizontalObstacleAvoidanceWarningDistance?.toFloat()
            ?: DEFAULT_HORIZONTAL_WARN_DISTANCE
        val horizontalBrakeDistances = perceptionInfo?.horizontalObstacleAvoidanceBrakingDistance?.toFloat()
            ?: DEFAULT_HORIZONTAL_BRAKE_DISTANCE

        // Angle in degrees between successive horizontal readings; an interval of 0 becomes 1.
        // With interval 5, 360 / 5 = 72, then 360 / 72 = 5, so the step is 5.
        val horizontalStep = if (obstacleData.horizontalAngleInterval == 0) 1 else (360 / (360 / (obstacleData.horizontalAngleInterval)))
        // Number of readings grouped into one roughly 40-degree sector, at least 1. With interval
        // 5 this is 40 / 5 = 8; with interval 50 the result is 0 and is raised to 1.
        val horizontalSectorSize = (40 / (if (obstacleData.horizontalAngleInterval == 0) 1 else obstacleData.horizontalAngleInterval)).coerceAtLeast(1)
        // For each sector, keeps the index and value of its closest reading, then drops sectors
        // whose closest reading grades NONE, giving a map from reading index to distance. Example
        // with size 8: a minimum at position 3 of sector 2 maps index 19 to that distance. chunked
        // never yields empty chunks, so min() always has values.
        val horizontalLevels = obstacleData.horizontalObstacleDistance.chunked(
            horizontalSectorSize,
        ).mapIndexed { sectorIndex, sectorDistances ->
            val minDistance = sectorDistances.min()
            // indexOf returns the first of equal minima; the -1 guard falls back to the sector
            // start.
            val minIndexInSector = sectorDistances.indexOf(minDistance).let { if (it == -1) 0 else it }
            val absoluteIndex = sectorIndex * horizontalSectorSize + minIndexInSector

            absoluteIndex to minDistance
        }.filter {
            levelBaseOnDistance(
                distance = (it.second.toFloat() / 1000),
                warnDistance = horizontalWarnDistances,
                brakeDistance = horizontalBrakeDistances,
            ) != AutoflyObstacleLevel.NONE
        }.toMap()

        // Upward and downward grading need avoidance to be both enabled and working. A null
        // perceptionInfo or a null flag yields false.
        val isDownwardObstacleAvoidanceEnabled: Boolean = perceptionInfo?.isDownwardObstacleAvoidanceEnabled == true && perceptionInfo?.downwardObstacleAvoidanceWorking == true
        val isUpwardObstacleAvoidanceEnabled: Boolean = perceptionInfo?.isUpwardObstacleAvoidanceEnabled == true && perceptionInfo?.upwardObstacleAvoidanceWorking == true
        // Horizontal grading checks only the enabled flag, not whether the sides are working.
        val isHorizontalObstacleAvoidanceEnabled: Boolean = perceptionInfo?.isHorizontalObstacleAvoidanceEnabled == true

        // Raw distances are divided by 1000 before being compared with the metre thresholds. For
        // example, a downward reading of 1500 becomes 1.5, which lies inside the default brake
        // distance of 2.
        state = AutoflyObstacleState(
            downwardObstacle = AutoflyVerticalObstacle(
                distance = (obstacleData.downwardObstacleDistance.toFloat() / 1000),
                level = if (isDownwardObstacleAvoidanceEnabled) {
                    // Vertical thresholds default to 5 for warning and 2 for braking when the
                    // settings lack them.
                    levelBaseOnDistance(
                        distance = (obstacleData.downwardObstacleDistance.toFloat() / 1000),
                        warnDistance = perceptionInfo?.downwardObstacleAvoidanceWarningDistance?.toFloat() ?: DEFAULT_VERTICAL_WARN_DISTANCE,
                        brakeDistance = perceptionInfo?.downwardObstacleAvoidanceBrakingDistance?.toFloat() ?: DEFAULT_VERTICAL_BRAKE_DISTANCE,
                    )
                } else {
                    AutoflyObstacleLevel.NONE
                },
            ),
            upwardObstacle = AutoflyVerticalObstacle(
                distance = (obstacleData.upwardObstacleDistance.toFloat() / 1000),
                level = if (isUpwardObstacleAvoidanceEnabled) {
                    levelBaseOnDistance(
                        distance = (obstacleData.upwardObstacleDistance.toFloat() / 1000),
                        warnDistance = perceptionInfo?.upwardObstacleAvoidanceWarningDistance?.toFloat() ?: DEFAULT_VERTICAL_WARN_DISTANCE,
                        brakeDistance = perceptionInfo?.upwardObstacleAvoidanceBrakingDistance?.toFloat() ?: DEFAULT_VERTICAL_BRAKE_DISTANCE,
                    )
                } else {
                    AutoflyObstacleLevel.NONE
                },
            ),
            obstacles = if (!isHorizontalObstacleAvoidanceEnabled) {
                emptyList()
            } else {
                // Each reading becomes one obstacle whose angle is (i + 1) times the step, so with
                // step 5, index 0 is 5 degrees and index 71 is 360. drawLabel is true only at the
                // indices kept in horizontalLevels, so each sector labels at most its closest
                // graded reading.
                obstacleData.horizontalObstacleDistance?.mapIndexed { i, d ->
                    AutoflyHorizontalAngleObstacle(
                        angle = (i + 1) * horizontalStep,
                        distance = (horizontalLevels[i]?.toFloat() ?: d.toFloat()) / 1000,
                        level = levelBaseOnDistance(
                            distance = (d.toFloat() / 1000),
                            warnDistance = horizontalWarnDistances,
                            brakeDistance = horizontalBrakeDistances,
                        ),
                        drawLabel = horizontalLevels.contains(i),
                    )
                } ?: emptyList()
            },
        )

        // Audio logic
        playAudioIfNeed(state.maxLevel)
    }

    /**
     * Stores the settings for handleObstacleData and rebuilds the three direction summaries; copy
     * keeps any other perceptionState fields unchanged.
     */
    private fun handlePerceptionInfo(perceptionInfo: PerceptionInfo) {
        this.perceptionInfo = perceptionInfo
        // Null working flags count as not working, and horizontal counts as working only when both
        // the left and right sides report working. A null avoidance type maps to DISABLED.
        perceptionState = perceptionState.copy(
            obstacleAvoidanceType = perceptionInfo.obstacleAvoidanceType?.toAutoflyFormat() ?: AutoflyObstacleAvoidanceType.DISABLED,
            upwardInfo = AutoflyPerceptionDirectionInfo(
                direction = AutoflyPerceptionDirection.UPWARDS,
                isWorking = perceptionInfo.upwardObstacleAvoidanceWorking ?: false,
                isEnabled = perceptionInfo.isUpwardObstacleAvoidanceEnabled,
                warnDistance = perceptionInfo.upwardObstacleAvoidanceWarningDistance.toFloat(),
                brakeDistance = perceptionInfo.upwardObstacleAvoidanceBrakingDistance.toFloat(),
            ),
            downwardsInfo = AutoflyPerceptionDirectionInfo(
                direction = AutoflyPerceptionDirection.DOWNWARDS,
                isWorking = perceptionInfo.downwardObstacleAvoidanceWorking ?: false,
                isEnabled = perceptionInfo.isDownwardObstacleAvoidanceEnabled,
                warnDistance = perceptionInfo.downwardObstacleAvoidanceWarningDistance.toFloat(),
                brakeDistance = perceptionInfo.downwardObstacleAvoidanceBrakingDistance.toFloat(),
            ),
            horizontalInfo = AutoflyPerceptionDirectionInfo(
                direction = AutoflyPerceptionDirection.HORIZONTAL,
                isWorking = (perceptionInfo.leftSideObstacleAvoidanceWorking
                    ?: false) && (perceptionInfo.rightSideObstacleAvoidanceWorking ?: false),
                isEnabled = perceptionInfo.isHorizontalObstacleAvoidanceEnabled,
                warnDistance = perceptionInfo.horizontalObstacleAvoidanceWarningDistance.toFloat(),
                brakeDistance = perceptionInfo.horizontalObstacleAvoidanceBrakingDistance.toFloat(),
            ),
        )
    }

    /**
     * Called after each published obstacle state with its highest level, and repeat alerts are
     * paced by that level's interval. A NONE level only clears lastPlayedId and keeps the
     * timestamp, so the pacing carries over to the next alert.
     */
    private fun playAudioIfNeed(level: AutoflyObstacleLevel) {
        if (level != AutoflyObstacleLevel.NONE) {
            // If we in attention state, try play audio alert.
            val interval = level.audioIntervalBaseOnLevel()
            // Example: with an interval of 500 and the last sound 300 earlier, nothing plays; once
            // 500 or more has passed, the check succeeds.
            if (System.currentTimeMillis() - audioState.lastPlayedTime >= interval) {
                val audioRes = level.audioResBaseOnLevel()
                // The timestamp moves only when there is a sound to play, so a level without a
                // resource tries again on the next update.
                audioState = audioState.copy(
                    lastPlayedTime = if (audioRes != null) System.currentTimeMillis() else audioState.lastPlayedTime,
                    lastPlayedId = audioRes,
                )
                // Play audio
                audioRes?.let {
                    // Playback happens after audioState is updated, so the next pacing check
                    // already uses this alert's time.
                    audioUtil.playAudio(
                        resId = it,
                    )
                }
            }
        } else {
            // If we have a drone state update, but we dont have any obstacles above threshold, just clear the audio state
            audioState = audioState.copy(lastPlayedId = null)
        }
    }

    /**
     * Loops in defaultCoroutineScope, publishing once per second a state built from a default
     * ObstacleData with fixed horizontal thresholds of 5 and 2 and a sector size of 40. Unlike
     * handleObstacleData, it ignores the flying state and the enabled flags, always grades the
     * vertical readings, and uses angle i + 1.
     */
    private fun emulateState() {
        defaultCoroutineScope.launch {
            while (true) {
                // Seeded with the current time, so each pass of the loop builds a new generator.
                val horizontalDegree = Random(System.currentTimeMillis())
                    .nextInt(0, 360)

                val horizontalStep = 1
                val horizontalSectorSize = 40
                val horizontalWarnDistance = 5f
                val horizontalBrakeDistance = 2f
                val obstacleData = ObstacleData()
                // Same sector-minimum selection as handleObstacleData, with a fixed 40 readings
                // per sector.
                val horizontalLevels = obstacleData.horizontalObstacleDistance.chunked(
                    horizontalSectorSize,
                ).mapIndexed { sectorIndex, sectorDistances ->
                    val minDistance = sectorDistances.min()
                    val minIndexInSector = sectorDistances.indexOf(minDistance).let { if (it == -1) 0 else it }
                    val absoluteIndex = sectorIndex * horizontalSectorSize + minIndexInSector

                    absoluteIndex to minDistance
                }.filter {
                    levelBaseOnDistance(
                        distance = (it.second.toFloat() / 1000),
                        warnDistance = horizontalWarnDistance,
                        brakeDistance = horizontalBrakeDistance,
                    ) != AutoflyObstacleLevel.NONE
                }.toMap()

                state = AutoflyObstacleState(
                    downwardObstacle = AutoflyVerticalObstacle(
                        distance = (obstacleData.downwardObstacleDistance.toFloat() / 1000),
                        level = levelBaseOnDistance(
                            distance = (obstacleData.downwardObstacleDistance.toFloat() / 1000),
                            warnDistance = perceptionInfo?.downwardObstacleAvoidanceWarningDistance?.toFloat()
                                ?: DEFAULT_VERTICAL_WARN_DISTANCE,
                            brakeDistance = perceptionInfo?.downwardObstacleAvoidanceBrakingDistance?.toFloat()
                                ?: DEFAULT_VERTICAL_BRAKE_DISTANCE,
                        ),
                    ),
                    upwardObstacle = AutoflyVerticalObstacle(
                        distance = (obstacleData.upwardObstacleDistance.toFloat() / 1000),
                        level = levelBaseOnDistance(
                            distance = (obstacleData.upwardObstacleDistance.toFloat() / 1000),
                            warnDistance = perceptionInfo?.upwardObstacleAvoidanceWarningDistance?.toFloat()
                                ?: DEFAULT_VERTICAL_WARN_DISTANCE,
                            brakeDistance = perceptionInfo?.upwardObstacleAvoidanceBrakingDistance?.toFloat()
                                ?: DEFAULT_VERTICAL_BRAKE_DISTANCE,
                        ),
                    ),
                    obstacles = obstacleData.horizontalObstacleDistance?.mapIndexed { i, d ->
                        AutoflyHorizontalAngleObstacle(
                            angle = (i + horizontalStep),
                            distance = (horizontalLevels[i]?.toFloat() ?: d.toFloat()) / 1000,
                            level = levelBaseOnDistance(
                                distance = (d.toFloat() / 1000),
                                warnDistance = horizontalWarnDistance,
                                brakeDistance = horizontalBrakeDistance,
                            ),
                            drawLabel = horizontalLevels.contains(i),
                        )
                    } ?: emptyList(),
                )
                // The loop ends only when its scope is cancelled, which takes effect at this
                // suspension point.
                delay(1000L)
            }
        }
    }

    /**
     * The warn and brake defaults are in metres, matching obstacle distances after they are
     * divided by 1000.
     */
    companion object {
        // InfoSdk distances is in meter
        private const val DEFAULT_VERTICAL_WARN_DISTANCE = 5f
        private const val DEFAULT_VERTICAL_BRAKE_DISTANCE = 2f

        private const val DEFAULT_HORIZONTAL_WARN_DISTANCE = 5f
        private const val DEFAULT_HORIZONTAL_BRAKE_DISTANCE = 2f


        // Audio intervals
        const val AUDIO_INTERVAL_LEVEL_1 = 1000L

        /**
         * The audio intervals shrink from 1000 at level 1 to 300 at level 5.
         */
        const val AUDIO_INTERVAL_LEVEL_2 = 800L

        const val AUDIO_INTERVAL_LEVEL_3 = 500L

        const val AUDIO_INTERVAL_LEVEL_4 = 400L

        const val AUDIO_INTERVAL_LEVEL_5 = 300L

        private const val EMULATE_STATE = false
    }
}
