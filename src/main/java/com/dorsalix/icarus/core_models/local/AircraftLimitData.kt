package com.dorsalix.icarus.core_models.local

/**
 * Aircraft distance and altitude limits.
 * distanceLimit is distance from HOME (in meters) when distanceLimitEnabled is true.
 *
 * Also tracks notification states so each alert is only sent once each time a limit is entered.
 */
data class AircraftLimitData(
    /** Maximum distance from HOME in meters. */
    val distanceLimit: Int = 0,
    /** Whether maximum distance limit mode is enabled. */
    val distanceLimitEnabled: Boolean = false,
    /** Maximum altitude in meters. */
    val altitudeLimit: Int = 0,
    /** True if user has been notified about 90% distance limit approaching. */
    var distanceLimitApproachingNotified: Boolean = false,
    /** True if user has been notified about 100% distance limit reached. */
    var distanceLimitReachedNotified: Boolean = false,
    /** True if user has been notified about 90% altitude limit approaching. */
    var altitudeLimitApproachingNotified: Boolean = false,
    /** True if user has been notified about 100% altitude limit reached. */
    var altitudeLimitReachedNotified: Boolean = false
) {
    /**
     * Both limits share these values. With limit 100, approaching starts at 90 m and reached
     * starts at 99 m.
     */
    private companion object {
        /**
         * Threshold percentage (0.0 to 1.0) when "approaching limit" notification is triggered.
         * 0.9 = 90% of the limit.
         */
        const val LIMIT_THRESHOLD = 0.9f

        /**
         * Margin in meters before the defined limit to trigger alerts.
         */
        const val REACHED_MARGIN_METERS = 1.0f
    }

    /**
     * True when distance limit is enabled and current distance from home [currentDistanceFromHome] in meters >= limit - 1.
     * Returns false if distance limit is disabled or not set.
     */
    fun isDistanceLimitReached(currentDistanceFromHome: Float): Boolean {
        // A disabled or non-positive limit never reports reached, whatever the distance.
        if (!distanceLimitEnabled || distanceLimit <= 0) return false
        val limit = distanceLimit.toFloat()
        // Reached triggers one meter early, so limit 150 reports reached from 149 m.
        return currentDistanceFromHome >= limit - REACHED_MARGIN_METERS
    }

    /**
     * Returns true only on the transition into the reached state, like the distance variant.
     */
    fun checkAndMarkAltitudeLimitReached(currentHeight: Float): Boolean {
        val reached = isAltitudeLimitReached(currentHeight)
        val shouldNotify = !altitudeLimitReachedNotified && reached
        // The flag mirrors the current state, so dropping below the threshold re-arms the alert
        // for the next crossing.
        altitudeLimitReachedNotified = reached
        return shouldNotify
    }

    fun isAltitudeLimitReached(currentHeight: Float): Boolean {
        // Altitude has no enabled flag, so any positive limit is checked.
        if (altitudeLimit <= 0) return false
        val limit = altitudeLimit.toFloat()
        return currentHeight >= limit - REACHED_MARGIN_METERS
    }

    fun isAltitudeLimitApproaching(currentHeight: Float): Boolean {
        if (altitudeLimit <= 0) return false
        val limit = altitudeLimit.toFloat()
        // With limit 120, approaching starts at 108 m and reached starts at 119 m.
        return currentHeight >= limit * LIMIT_THRESHOLD
    }

    /** True when distance limit is enabled and current distance from home (meters) >= LIMIT_THRESHOLD * distanceLimit. */
    fun isDistanceLimitApproaching(currentDistanceFromHome: Float): Boolean {
        if (!distanceLimitEnabled || distanceLimit <= 0) return false
        val limit = distanceLimit.toFloat()
        return currentDistanceFromHome >= limit * LIMIT_THRESHOLD
    }

    /**
     * Checks if 90% distance limit is approaching and returns true if notification hasn't been sent yet.
     * The flag follows the current state, so this returns true only when the approaching state is newly entered.
     */
    fun checkAndMarkDistanceLimitApproaching(currentDistanceFromHome: Float): Boolean {
        // This is independent of the reached check. Past the limit both are true, so both can
        // notify in the same update.
        val approaching = isDistanceLimitApproaching(currentDistanceFromHome)
        val shouldNotify = !distanceLimitApproachingNotified && approaching
        distanceLimitApproachingNotified = approaching
        return shouldNotify
    }

    /**
     * Checks if limit is reached and returns true if notification hasn't been sent yet.
     * The flag follows the current state, so this returns true only when the reached state is newly entered.
     */
    fun checkAndMarkDistanceLimitReached(currentDistanceFromHome: Float): Boolean {
        // Disabling the limit makes this false, which also clears the flag.
        val reached = isDistanceLimitReached(currentDistanceFromHome)
        val shouldNotify = !distanceLimitReachedNotified && reached
        distanceLimitReachedNotified = reached
        return shouldNotify
    }

    /**
     * Checks if 90% altitude limit is approaching and returns true if notification hasn't been sent yet.
     * The flag follows the current state, so this returns true only when the approaching state is newly entered.
     */
    fun checkAndMarkAltitudeLimitApproaching(currentHeight: Float): Boolean {
        val approaching = isAltitudeLimitApproaching(currentHeight)
        val shouldNotify = !altitudeLimitApproachingNotified && approaching
        altitudeLimitApproachingNotified = approaching
        return shouldNotify
    }

    /**
     * Resets all notification flags so notifications can be triggered again.
     */
    fun resetNotifications() {
        // After a reset, the next check made while already inside a limit notifies again.
        distanceLimitApproachingNotified = false
        distanceLimitReachedNotified = false
        altitudeLimitApproachingNotified = false
        altitudeLimitReachedNotified = false
    }

    /**
     * Resets only distance limit notification flags.
     */
    fun resetDistanceNotifications() {
        distanceLimitApproachingNotified = false
        distanceLimitReachedNotified = false
    }

    /**
     * Resets only altitude limit notification flags.
     */
    fun resetAltitudeNotifications() {
        altitudeLimitApproachingNotified = false
        altitudeLimitReachedNotified = false
    }
}
