/*
 * Turns movement requests into paced virtual stick commands, and switches the stick off again when
 * requests stop. Each move overload stores axis values or a VirtualStickData, stamps the request
 * time and calls enableVirtualStickAndSendCommand. That method enables the stick through the
 * subclass hooks. In advanced mode it then runs a coroutine loop that sends the stored axes about
 * every 50 ms; in stick mode it forwards the data once through changeStickValue. After each burst
 * a delayed job zeroes and disables the stick unless a newer request cancels it first, and a
 * watchdog in the IO scope resets everything when requests stop for more than 2000 ms.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.linearConversion
import com.dorsalix.icarus.core_models.local.AutoflyFlightAuthorityChange
import com.dorsalix.icarus.core_models.local.MovementChangeValuesConfig
import com.dorsalix.icarus.core_models.local.MovementLimits
import com.dorsalix.icarus.core_models.local.MovementMultiplier
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_models.local.VirtualStickData
import kotlin.math.abs
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class AutoflyMovementManager : BaseManager() {

    /**
     * Time of the latest move request. The watchdog compares it with the clock and does nothing
     * while it is null, which is what resetCommandsLogic sets.
     */
    private var lastTimeCommandReceived: Long? = null

    /**
     * Each axis has its own MovementMultiplier, built with the two actions that drive it: roll
     * with forward and backward, pitch with left and right. The config setters replace them and
     * stopVirtualCommandLoop resets them.
     */
    private var rollMultiplier = MovementMultiplier(
        acceptableActions = listOf(
            ParallelMovements.MOVE_FORWARD,
            ParallelMovements.MOVE_BACKWARD
        )
    )

    private var pitchMultiplier = MovementMultiplier(
        acceptableActions = listOf(ParallelMovements.MOVE_LEFT, ParallelMovements.MOVE_RIGHT)
    )

    private var throttleMultiplier = MovementMultiplier(
        acceptableActions = listOf(ParallelMovements.MOVE_UP, ParallelMovements.MOVE_DOWN)
    )

    private var yawMultiplier = MovementMultiplier(
        acceptableActions = listOf(ParallelMovements.ROTATE_LEFT, ParallelMovements.ROTATE_RIGHT)
    )

    /**
     * Delayed job that zeroes and disables the stick. Every new request cancels it before
     * enabling.
     */
    private var disableVirtualStickJob: Job? = null

    /**
     * Watchdog job, launched by any move call and cancelled only by resetAll.
     */
    private var safeCheckJob: Job? = null
    /**
     * Number of sends in the current loop. It is incremented inside the loop condition, so after a
     * full loop of N sends it holds N + 1 until it is reset to 0.
     */
    private var commandCounter: Int = 0

    /**
     * While this job is active, further advanced-mode requests only update the axes and never
     * start a second loop.
     */
    private var commandExecutingJob: Job? = null

    /**
     * True only during the warm-up loop; move(actions) leaves the multipliers untouched while it
     * is set.
     */
    private var isSendingEmptyCommands: Boolean = false

    protected abstract val movementLimits: MovementLimits

    /**
     * Used only in stick mode. It is cleared by resetCommandsLogic and by the disable job.
     */
    private var virtualStickData: VirtualStickData? = null

    /**
     * Sends per loop after the warm-up. It is read on every loop check, so a change made by
     * setSteps or a config call also shortens or extends a loop that is already running.
     */
    private var commandsNumStep: Int = 5
    /**
     * These values start each axis conversion range in move(actions) and are the default
     * velocities of moveTowardsAngle. Note that the initial values differ from those set by
     * setNormalConfig.
     */
    private var pitchChangeValue = 0.2f
    private var rollChangeValue = 0.2f
    private var throttleChangeValue = 0.4f
    private var yawChangeValue = 4f

    /**
     * Only the first loop in the object's life sends the 20-command warm-up; nothing shown sets
     * this back to true.
     */
    private var isFirstTimeCommandsSending = true

    /**
     * Applies landing tuning: three sends per loop, change values taken from the config, zeroed
     * axes and fresh multipliers. A loop that is already running keeps going and sends zero axes
     * until the next move call.
     */
    fun setLandingConfig(movementChangeValuesConfig: MovementChangeValuesConfig) {
        commandsNumStep = 3
        pitchChangeValue = movementChangeValuesConfig.pitchChange
        rollChangeValue = movementChangeValuesConfig.rollChange
        throttleChangeValue = movementChangeValuesConfig.throttleChange
        yawChangeValue = movementChangeValuesConfig.yawChange
        throttle = 0f
        pitch = 0f
        yaw = 0f
        roll = 0f
        rollMultiplier = MovementMultiplier(
            acceptableActions = listOf(
                ParallelMovements.MOVE_FORWARD,
                ParallelMovements.MOVE_BACKWARD
            )
        )

        pitchMultiplier = MovementMultiplier(
            acceptableActions = listOf(ParallelMovements.MOVE_LEFT, ParallelMovements.MOVE_RIGHT)
        )

        throttleMultiplier = MovementMultiplier(
            acceptableActions = listOf(ParallelMovements.MOVE_UP, ParallelMovements.MOVE_DOWN)
        )

        yawMultiplier = MovementMultiplier(
            acceptableActions = listOf(ParallelMovements.ROTATE_LEFT, ParallelMovements.ROTATE_RIGHT)
        )
    }

    /**
     * Same reset as setLandingConfig, but with five sends per loop and fixed change values.
     */
    fun setNormalConfig() {
        commandsNumStep = 5
        pitchChangeValue = 0.8f
        rollChangeValue = 0.8f
        throttleChangeValue = 0.8f
        yawChangeValue = 8f
        throttle = 0f
        pitch = 0f
        yaw = 0f
        roll = 0f
        rollMultiplier = MovementMultiplier(
            acceptableActions = listOf(
                ParallelMovements.MOVE_FORWARD,
                ParallelMovements.MOVE_BACKWARD
            )
        )

        pitchMultiplier = MovementMultiplier(
            acceptableActions = listOf(ParallelMovements.MOVE_LEFT, ParallelMovements.MOVE_RIGHT)
        )

        throttleMultiplier = MovementMultiplier(
            acceptableActions = listOf(ParallelMovements.MOVE_UP, ParallelMovements.MOVE_DOWN)
        )

        yawMultiplier = MovementMultiplier(
            acceptableActions = listOf(ParallelMovements.ROTATE_LEFT, ParallelMovements.ROTATE_RIGHT)
        )
    }

    /**
     * Axis values that sendVirtualCommands reads at each send. Every advanced-mode move overwrites
     * them.
     */
    private var throttle: Float = 0f

    private var pitch: Float = 0f

    private var yaw: Float = 0f

    private var roll: Float = 0f

    /**
     * The setter keeps the shutdown delay in step with the mode: 2000 ms in advanced mode, 700 ms
     * in stick mode.
     */
    protected var isUsingAdvancedMode = true
        set(value) {
            field = value
            disableMoveAfterTime =
                if (value) DISABLING_VIRTUAL_STICK_ADVANCED_MODE_TIME else DISABLING_VIRTUAL_STICK_STICK_TIME
        }

    private var disableMoveAfterTime: Long = DISABLING_VIRTUAL_STICK_ADVANCED_MODE_TIME

    /**
     * Builds the axes from a set of actions. Each axis starts at 0 and each distinct action adds
     * or subtracts one converted amount, so opposite actions offset each other. For example, with
     * MOVE_UP and MOVE_DOWN both given, throttle becomes the up amount minus the down amount.
     */
    fun move(actions: List<ParallelMovements>, callback: ((Boolean) -> Unit)? = null) {
        // Launches the watchdog if none is active; the other move overloads do the same.
        checkSafeCheckJob()
        if (!isSendingEmptyCommands) {
            rollMultiplier.changeMultiplierIfNeed(actions)
            throttleMultiplier.changeMultiplierIfNeed(actions)
            yawMultiplier.changeMultiplierIfNeed(actions)
            pitchMultiplier.changeMultiplierIfNeed(actions)
        }
        throttle = 0f
        pitch = 0f
        yaw = 0f
        roll = 0f
        // distinct() keeps a repeated action from adding its amount twice.
        for (action in actions.distinct()) {
            when (action) {
                ParallelMovements.MOVE_UP -> {
                    // The multiplier is passed with a 0 to 100 source range and a target range
                    // running from the change value to the speed limit. Limits are taken as
                    // absolute values, so the direction comes only from += or -=, even for the min
                    // limits.
                    this.throttle += linearConversion(
                        throttleMultiplier.multiplier,
                        0f,
                        100f,
                        throttleChangeValue,
                        abs(movementLimits.verticalMaxSpeed)
                    )
                }

                ParallelMovements.MOVE_DOWN -> {
                    this.throttle -= linearConversion(
                        throttleMultiplier.multiplier,
                        0f,
                        100f,
                        throttleChangeValue,
                        abs(movementLimits.verticalMinSpeed)
                    )
                }

                ParallelMovements.MOVE_LEFT -> {
                    this.pitch -= linearConversion(
                        pitchMultiplier.multiplier,
                        0f,
                        100f,
                        pitchChangeValue,
                        abs(movementLimits.rollPitchMinSpeed)
                    )
                }

                ParallelMovements.MOVE_RIGHT -> {
                    this.pitch += linearConversion(
                        pitchMultiplier.multiplier,
                        0f,
                        100f,
                        pitchChangeValue,
                        abs(movementLimits.rollPitchMaxSpeed)
                    )
                }

                ParallelMovements.MOVE_BACKWARD -> {
                    this.roll -= linearConversion(
                        rollMultiplier.multiplier,
                        0f,
                        100f,
                        rollChangeValue,
                        abs(movementLimits.rollPitchMinSpeed)
                    )
                }

                ParallelMovements.MOVE_FORWARD -> {
                    this.roll += linearConversion(
                        rollMultiplier.multiplier,
                        0f,
                        100f,
                        rollChangeValue,
                        abs(movementLimits.rollPitchMaxSpeed)
                    )
                }

                ParallelMovements.ROTATE_LEFT -> {
                    this.yaw -= linearConversion(
                        yawMultiplier.multiplier,
                        0f,
                        100f,
                        yawChangeValue,
                        abs(movementLimits.yawMinSpeed)
                    )
                }

                ParallelMovements.ROTATE_RIGHT -> {
                    this.yaw += linearConversion(
                        yawMultiplier.multiplier,
                        0f,
                        100f,
                        yawChangeValue,
                        abs(movementLimits.yawMaxSpeed)
                    )
                }

                else -> Unit
            }
        }
        // Stamping the request time holds off the watchdog reset. Setting advanced mode selects
        // the paced loop and the 2000 ms shutdown delay.
        lastTimeCommandReceived = System.currentTimeMillis()
        isUsingAdvancedMode = true
        enableVirtualStickAndSendCommand(callback)
    }

    /**
     * Moves horizontally along a heading in degrees, with throttle and yaw zeroed. As in
     * move(actions), positive roll is forward and positive pitch is right, so 0 is forward, 90
     * right, 180 backward and 270 left.
     */
    fun moveTowardsAngle(
        angle: Double,
        pitchVelocity: Float = pitchChangeValue,
        rollVelocity: Float = rollChangeValue,
        callback: ((Boolean) -> Unit)? = null
    ) {
        checkSafeCheckJob()
        throttle = 0f
        yaw = 0f

        // The ranges are closed and checked in order, so 90, 180 and 270 fall into the lower
        // quadrant. An angle such as -10 or 400 matches none of them; roll and pitch then keep
        // their previous values, and a command is still sent.
        when (angle) {
            //region 1 quadrant
            in 0.000..90.000 -> {
                // Roll bounds run from rollVelocity down to 0 and pitch bounds from 0 up to
                // pitchVelocity, turning from forward to right.
                val quadrantAngle = angle.toFloat()
                this.roll = linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 0f,
                    fromMax = 90f,
                    toMin = rollVelocity,
                    toMax = 0f
                )
                this.pitch = linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 0f,
                    fromMax = 90f,
                    toMin = 0f,
                    toMax = pitchVelocity
                )
            }
            //endregion

            //region 2 quadrant
            in 90.000..180.000 -> {
                // Negated roll runs from 0 to rollVelocity while pitch falls from pitchVelocity to
                // 0, turning from right to backward.
                val quadrantAngle = angle.toFloat()
                this.roll = -linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 90f,
                    fromMax = 180f,
                    toMin = 0f,
                    toMax = rollVelocity
                )
                this.pitch = linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 90f,
                    fromMax = 180f,
                    toMin = pitchVelocity,
                    toMax = 0f
                )
            }
            //endregion

            //region 3 quadrant
            in 180.000..270.000 -> {
                // Both axes are negated: roll runs from rollVelocity to 0 and pitch from 0 to
                // pitchVelocity, turning from backward to left.
                val quadrantAngle = angle.toFloat()
                this.roll = -linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 180f,
                    fromMax = 270f,
                    toMin = rollVelocity,
                    toMax = 0f
                )
                this.pitch = -linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 180f,
                    fromMax = 270f,
                    toMin = 0f,
                    toMax = pitchVelocity
                )
            }
            //endregion

            //region 4 quadrant
            in 270.000..360.000 -> {
                // Roll runs from 0 to rollVelocity and negated pitch from pitchVelocity to 0,
                // turning from left back to forward at 360.
                val quadrantAngle = angle.toFloat()
                this.roll = linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 270f,
                    fromMax = 360f,
                    toMin = 0f,
                    toMax = rollVelocity
                )
                this.pitch = -linearConversion(
                    fromValue = quadrantAngle,
                    fromMin = 270f,
                    fromMax = 360f,
                    toMin = pitchVelocity,
                    toMax = 0f
                )
            }
            //endregion
        }

        lastTimeCommandReceived = System.currentTimeMillis()
        isUsingAdvancedMode = true
        enableVirtualStickAndSendCommand(callback)
    }

    /**
     * Applies until the next config call. A value of 0 or less makes later non-warm-up loops send
     * nothing, yet they still schedule the disable job and report true.
     */
    fun setSteps(steps: Int) {
        commandsNumStep = steps
    }

    /**
     * Sets the four axes directly, bypassing the multipliers and the speed limits.
     */
    fun move(
        throttle: Float = 0f,
        pitch: Float = 0f,
        yaw: Float = 0f,
        roll: Float = 0f,
        callback: ((Boolean) -> Unit)? = null
    ) {
        checkSafeCheckJob()
        this.throttle = throttle
        this.pitch = pitch
        this.yaw = yaw
        this.roll = roll
        lastTimeCommandReceived = System.currentTimeMillis()
        isUsingAdvancedMode = true
        lastTimeCommandReceived = System.currentTimeMillis()
        enableVirtualStickAndSendCommand(callback)
    }

    /**
     * Stick mode: the data is sent once through changeStickValue rather than by the loop, and
     * switching off advanced mode shortens the shutdown delay to 700 ms.
     */
    fun move(virtualStickData: VirtualStickData, callback: ((Boolean) -> Unit)? = null) {
        checkSafeCheckJob()
        this.virtualStickData = virtualStickData
        lastTimeCommandReceived = System.currentTimeMillis()
        isUsingAdvancedMode = false
        lastTimeCommandReceived = System.currentTimeMillis()
        enableVirtualStickAndSendCommand(callback)
    }

    /**
     * Besides the command reset, this cancels the watchdog and the IO scope; the next move call
     * launches a new watchdog.
     */
    fun resetAll() {
        resetCommandsLogic()
        cancelSafeCheckJob()
    }

    /**
     * Cached enable state. While it is true, enabling skips initVirtualStick and
     * setVirtualStickEnable.
     */
    private var isVirtualStickActive = false

    /**
     * Time of the latest send, used to keep sends at least 50 ms apart. It starts at construction
     * time.
     */
    private var lastTimeCommandExecuted = System.currentTimeMillis()

    /**
     * Subclasses emit here. With no replay, collectors see only later values, and up to 4 values
     * can be buffered for slow collectors before emit suspends.
     */
    protected val _authorityChangeFlow: MutableSharedFlow<AutoflyFlightAuthorityChange?> =
        MutableSharedFlow(extraBufferCapacity = 4)
    val authorityChangeFlow = _authorityChangeFlow.asSharedFlow()

    /**
     * Disables the stick, resets the counter and multipliers, cancels the loop and the default
     * scope, and clears the request time and stick data. It is also the error path for both
     * default-scope jobs and for failed enable or availability checks.
     */
    internal fun resetCommandsLogic() {
        stopVirtualCommandLoop()
        this.resetSendingCommand()
        cancelDefaultScope()
        lastTimeCommandReceived = null
        virtualStickData = null
    }

    /**
     * Cancelling the pending disable job first stops it from switching the stick off between this
     * request and its send.
     */
    private fun enableVirtualStickAndSendCommand(callback: ((Boolean) -> Unit)? = null) {
        cancelDisablingVirtualStickJob()
        setVirtualStickModeEnable(true) { enableStick ->
            if (enableStick) {
                sendVirtualStickData(callback = callback)
            } else {
                callback?.invoke(false)
                resetCommandsLogic()
            }
        }
    }

    /**
     * @param callback возвращает true, если операция завершилась успешно и false в другом случае
     */
    private fun setVirtualStickModeEnable(
        isEnable: Boolean,
        callback: ((Boolean) -> Unit)? = null
    ) {
        // Enabling a stick that is already active succeeds at once, without calling the device.
        if (isVirtualStickActive && isEnable) {
            callback?.invoke(true)
            return
        }

        if (isEnable) {
            initVirtualStick()
        }
        // After a failed call the stick counts as inactive, whatever was asked, so the next enable
        // request retries the device.
        setVirtualStickEnable(isEnable) {
            if (it) {
                isVirtualStickActive = isEnable
                callback?.invoke(true)
            } else {
                isVirtualStickActive = false
                callback?.invoke(false)
            }
        }
    }

    /**
     * Axes are read at send time, so a move call made during a running loop changes the next
     * sends. The timestamp is set before the call, so pacing never waits for the callback.
     */
    private fun sendVirtualCommands(isEmpty: Boolean, callback: ((Boolean) -> Unit)? = null) {
        lastTimeCommandExecuted = System.currentTimeMillis()
        sendVirtualCommand(
            pitch = if (isEmpty) 0f else pitch,
            roll = if (isEmpty) 0f else roll,
            yaw = if (isEmpty) 0f else yaw,
            throttle = if (isEmpty) 0f else throttle
        ) {
            callback?.invoke(it)
        }
    }

    private fun sendVirtualStickData(callback: ((Boolean) -> Unit)? = null) {
        if (isUsingAdvancedMode) {
            // The running loop already picks up the new axes, so the caller gets true at once.
            // This request does not extend the loop's count.
            if (commandExecutingJob != null && commandExecutingJob?.isActive == true) {
                callback?.invoke(true)
                return
            }
            // Cancels the old job and zeroes the counter, so the new loop runs its full count.
            resetSendingCommand()
            if (isVirtualStickModeAvailable()) {
                val job = defaultCoroutineScope
                commandExecutingJob =
                    job.launch(CoroutineExceptionHandler { _, _ ->
                        resetCommandsLogic()
                    }) {
                        startSendingCommands(callback)
                    }
            } else {
                callback?.invoke(false)
                resetCommandsLogic()
            }
        } else {
            // Stick mode has no loop, so the shutdown timer starts here, even when there is no
            // data and false is reported.
            lastTimeCommandExecuted = System.currentTimeMillis()
            scheduleDisablingVirtualStick()
            val data = virtualStickData
            if (data != null) {
                changeStickValue(data, callback)
            } else {
                callback?.invoke(false)
            }
        }
    }

    /**
     * The warm-up sends 20 commands. With the counter at 1 to 15 after each increment they are
     * zeros, and 16 to 20 carry the axes, so the result is 15 empty sends followed by 5 real ones.
     * Later loops send commandsNumStep real commands. In both cases the shutdown timer is
     * scheduled and the callback gets true only after the last send.
     */
    private suspend fun startSendingCommands(callback: ((Boolean) -> Unit)? = null) {
        if (isFirstTimeCommandsSending) {
            isFirstTimeCommandsSending = false
            isSendingEmptyCommands = true

            while (commandCounter++ < 20) {
                // Waits out the rest of 50 ms since the last send. This mainly affects the first
                // send, when a previous loop or a stick-mode send was recent; after that,
                // delay(50) keeps sends at least about 50 ms apart.
                if ((System.currentTimeMillis() - lastTimeCommandExecuted) < 50) {
                    delay(50 - (System.currentTimeMillis() - lastTimeCommandExecuted))
                }
                sendVirtualCommands(isEmpty = commandCounter < 16)
                delay(50)
            }
        } else {
            isSendingEmptyCommands = false
            while (commandCounter++ < commandsNumStep) {
                if ((System.currentTimeMillis() - lastTimeCommandExecuted) < 50) {
                    delay(50 - (System.currentTimeMillis() - lastTimeCommandExecuted))
                }
                sendVirtualCommands(false)
                delay(50)
            }
        }

        // Clears the warm-up flag so that move(actions) updates the multipliers again.
        isSendingEmptyCommands = false
        scheduleDisablingVirtualStick()
        callback?.invoke(true)
    }

    /**
     * Disables the stick and returns the counter and multipliers to their start state. Axis values
     * and config are left untouched.
     */
    private fun stopVirtualCommandLoop() {
        setVirtualStickModeEnable(false)
        this.commandCounter = 0
        rollMultiplier.reset()
        throttleMultiplier.reset()
        yawMultiplier.reset()
        pitchMultiplier.reset()
    }

    private fun resetSendingCommand() {
        cancelSendingCommands()
        commandCounter = 0
    }

    private fun cancelSendingCommands() {
        commandExecutingJob.cancelCoroutine()
        commandExecutingJob = null
    }

    /**
     * Replaces any pending disable job with one that waits disableMoveAfterTime, clears the stick
     * data, sends zeros and then disables the stick. This keeps the stick enabled for a follow-up
     * request within that window.
     */
    private fun scheduleDisablingVirtualStick() {
        cancelDisablingVirtualStickJob()
        disableVirtualStickJob =
            defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
                resetCommandsLogic()
            }) {
                delay(disableMoveAfterTime)
                virtualStickData = null
                changeStickValue(VirtualStickData(0, 0, 0, 0), null)
                stopVirtualCommandLoop()
            }
    }

    private fun cancelDisablingVirtualStickJob() {
        disableVirtualStickJob.cancelCoroutine()
        disableVirtualStickJob = null
    }

    /**
     * The watchdog waits 2000 ms, then checks every 2000 ms and resets once a request is more than
     * 2000 ms old. For example, a request at the watchdog's start is about 2000 ms old at the
     * first check, which may not exceed the limit, and is reset at the next check. Because the
     * reset clears the request time, an idle manager is reset only once. Exceptions are swallowed.
     */
    private fun checkSafeCheckJob() {
        if (safeCheckJob != null && safeCheckJob?.isActive == true)
            return
        safeCheckJob.cancelCoroutine()
        safeCheckJob = null
        safeCheckJob =
            ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                delay(DISABLING_VIRTUAL_STICK_ADVANCED_MODE_TIME)
                while (true) {
                    lastTimeCommandReceived?.let {
                        if (System.currentTimeMillis() - it > DISABLING_VIRTUAL_STICK_ADVANCED_MODE_TIME) {
                            resetCommandsLogic()
                        }
                    }
                    delay(DISABLING_VIRTUAL_STICK_ADVANCED_MODE_TIME)
                }
            }
    }

    /**
     * Also cancels the IO scope the watchdog runs in.
     */
    private fun cancelSafeCheckJob() {
        safeCheckJob.cancelCoroutine()
        safeCheckJob = null
        cancelIOScope()
    }

    /**
     * Device hooks follow. This one is called once per loop step with either the current axes or
     * zeros.
     */
    protected abstract fun sendVirtualCommand(
        pitch: Float,
        roll: Float,
        yaw: Float,
        throttle: Float,
        callback: ((Boolean) -> Unit)?,
    )

    /**
     * Called before each device enable request, but not when the stick is already active.
     */
    protected abstract fun initVirtualStick()

    /**
     * The result passed to its callback decides isVirtualStickActive.
     */
    protected abstract fun setVirtualStickEnable(isEnable: Boolean, callback: ((Boolean) -> Unit)?)

    /**
     * Used for every stick-mode request, and by the disable job with all-zero data.
     */
    protected abstract fun changeStickValue(
        virtualStickData: VirtualStickData,
        callback: ((Boolean) -> Unit)?,
    )

    /**
     * Checked before each advanced loop starts; false reports failure and resets.
     */
    protected abstract fun isVirtualStickModeAvailable(): Boolean

    companion object {
        /**
         * Shutdown delays after the last send. The 2000 ms value is also the watchdog's period and
         * timeout.
         */
        private const val DISABLING_VIRTUAL_STICK_ADVANCED_MODE_TIME = 2000L
        private const val DISABLING_VIRTUAL_STICK_STICK_TIME = 700L

        /**
         * Always the abstract class's name, never the subclass's.
         */
        val TAG: String = AutoflyMovementManager::class.java.simpleName
    }

    /**
     * Wraps the imported Float extension so the calls above can use named arguments.
     */
    private fun linearConversion(fromValue: Float, fromMin: Float, fromMax: Float, toMin: Float, toMax: Float): Float =
        fromValue.linearConversion(fromMin, fromMax, toMin, toMax)

}
