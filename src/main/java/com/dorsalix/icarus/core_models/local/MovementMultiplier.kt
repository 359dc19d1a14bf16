/*
 * Grows a speed multiplier from 1 toward 100 while the same movement keeps arriving, and resets it
 * when that movement stops or changes. Each changeMultiplierIfNeed call matches the given actions
 * against acceptableActions and the previously tracked action. It then grows, holds or resets the
 * multiplier based on the time since lastTimeChanged.
 */
package com.dorsalix.icarus.core_models.local

/**
 *  compute the step by step multiplier for increase speed of movement
 *
 * @property multiplier step multiply value
 * @property lastTimeChanged last time when multiply changed
 * @property acceptableActions actions when happen accelerating mechanism
 */
data class MovementMultiplier(
    var multiplier: Float = MovementConstants.DEFAULT_MULTIPLIER,
    var lastTimeChanged: Long = MovementConstants.MULTIPLIER_LAST_TIME_CHANGE_DEFAULT,
    val acceptableActions: List<ParallelMovements>
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it, and reset leaves
     * it untouched.
     */
    private var lastAction: ParallelMovements? = null

    /**
     * compute last multiplier if necessary
     *  - it is changing in when action equals with [lastAction] and compare checkInterval with
     *  [MovementConstants.MULTIPLIER_TIME_STEP] [acceptNextChangeIntervals]
     */
    fun changeMultiplierIfNeed(actions: List<ParallelMovements>) {
        // The order of acceptableActions decides which action is tracked when several are present.
        val lastAcceptableContainedActions = acceptableActions.firstOrNull(actions::contains)
        val checkInterval = System.currentTimeMillis() - lastTimeChanged
        if (lastAcceptableContainedActions != null) {
            // The first matching call only starts the clock, so growth needs a later call.
            if (lastTimeChanged == MovementConstants.MULTIPLIER_LAST_TIME_CHANGE_DEFAULT) {
                lastTimeChanged = System.currentTimeMillis()
            } else {
                if (actions.contains(lastAction)) {
                    // The window opens after 200 ms at multiplier 1 and after 1500 ms at 100, then
                    // stays open for another 1500 ms; for example, 200 to 1700 ms at multiplier 1.
                    val waitTime = linearConversion(
                        multiplier,
                        MovementConstants.DEFAULT_MULTIPLIER, MovementConstants.MAX_MULTIPLIER,
                        MovementConstants.MULTIPLIER_INCREASE_TIME_STEP.toFloat(),
                        MovementConstants.MULTIPLIER_TIME_STEP.toFloat()
                    )
                    val acceptNextChangeIntervals = waitTime + MovementConstants.MULTIPLIER_TIME_STEP
                    // The step factor falls linearly from 1.2 at multiplier 1 to 1.0 at 100, so
                    // growth slows near the cap.
                    val multiplierStep = linearConversion(
                        multiplier,
                        MovementConstants.DEFAULT_MULTIPLIER, MovementConstants.MAX_MULTIPLIER,
                        MovementConstants.MULTIPLIER_MAX_STEP, MovementConstants.DEFAULT_MULTIPLIER
                    )
                    // A call that arrives before the window opens changes nothing and keeps the
                    // timer running.
                    if (waitTime <= checkInterval && checkInterval <= acceptNextChangeIntervals) {
                        multiplier *= multiplierStep
                        if (multiplier > MovementConstants.MAX_MULTIPLIER) multiplier = MovementConstants.MAX_MULTIPLIER
                        lastTimeChanged = System.currentTimeMillis()
                    } else if (checkInterval > acceptNextChangeIntervals) {
                        reset()
                    }
                } else {
                    reset()
                }
            }
        } else if (checkInterval > MovementConstants.MULTIPLIER_TIME_STEP) {
            reset()
        }
        if (lastAcceptableContainedActions != null) {
            lastAction = lastAcceptableContainedActions
        }
    }

    fun reset() {
        multiplier = MovementConstants.DEFAULT_MULTIPLIER
        lastTimeChanged = MovementConstants.MULTIPLIER_LAST_TIME_CHANGE_DEFAULT
    }

    private fun linearConversion(
        value: Float,
        oldMin: Float,
        oldMax: Float,
        newMin: Float,
        newMax: Float,
    ): Float {
        // A zero-width range returns the midpoint instead of dividing by zero.
        return if (oldMin == oldMax || newMin == newMax) (newMax + newMin) / 2 else {
            (value - oldMin) * (newMax - newMin) / (oldMax - oldMin) + newMin
        }
    }
}
