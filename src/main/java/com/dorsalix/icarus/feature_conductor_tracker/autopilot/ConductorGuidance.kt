/*
 * Turns line fits from a camera frame into stick commands, using the three fits at indices 0, 1
 * and 2. capture gates the fits at a near row and snapshots a reference. measure compares later
 * fits with that reference, giving lateral offset and spacing error in units of a supplied pixel
 * spacing, plus a mean lean. compute turns each measurement into roll, yaw, vertical and a scaled
 * forward stick. compute keeps earlier errors, the last command and an integral between calls, so
 * reset or hold clears them when tracking restarts or stops.
 */
package com.dorsalix.icarus.feature_conductor_tracker.autopilot

import com.dorsalix.icarus.feature_conductor_tracker.ConductorDetector
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class ConductorGuidance(private val config: ConductorGuidanceConfig = ConductorGuidanceConfig()) {

    /**
     * The maximum vertical speed converted to stick units; for example 2.0 m/s at 50 per m/s gives
     * 100. compute clamps the vertical axis to this.
     */
    val verticalStickLimit: Int get() = (config.maxVerticalSpeedMps * config.verticalStickPerMps).roundToInt()

    /**
     * Errors from the previous compute call, used to form rates; they are read only while
     * hasPreviousSample is true.
     */
    private var lastLateral = 0.0
    private var lastHeading = 0.0
    private var lastSpacing = 0.0
    private var hasPreviousSample = false
    /**
     * Rate limiting steps from this value, so after hold or reset every axis ramps up from zero.
     */
    private var lastCommand = ConductorStickCommand.ZERO

    /**
     * The forward scale in 0..1 from the latest compute call.
     */
    var lastCruiseScale = 0.0
        private set
    /**
     * Lateral error accumulated over seconds; it becomes stick only after scaling by lateralKi
     * times correction.
     */
    private var lateralIntegral = 0.0

    /**
     * The spacing error in metres (spacing ratio times stand-off) from the latest compute call.
     */
    var lastStandOffError = 0.0
        private set

    fun reset() {
        lastLateral = 0.0
        lastHeading = 0.0
        lastSpacing = 0.0
        hasPreviousSample = false
        lastCommand = ConductorStickCommand.ZERO
        lastCruiseScale = 0.0
        lateralIntegral = 0.0
        lastStandOffError = 0.0
    }

    /**
     * Only the first three fits are read: fits[1] as the middle line and fits[0] and fits[2] as
     * the outer pair. A negative spacing from swapped outer fits fails the narrow check unless
     * gateSpacingMin is negative.
     */
    fun capture(fits: List<ConductorDetector.Fit>?, width: Int, height: Int): ConductorCaptureResult {
        if (width <= 0 || height <= 0) return ConductorCaptureResult.Rejected(ConductorGateFailure.BAD_FRAME)
        if (fits == null || fits.size < 3) return ConductorCaptureResult.Rejected(ConductorGateFailure.NO_LINES)

        val w = width.toDouble()
        val h = height.toDouble()
        val y = config.rowNearFraction * h
        val yFar = config.rowFarFraction * h

        // Middle line position and outer-line spacing at the near row
        val lateral = fits[1].at(y)
        val spacing = fits[2].at(y) - fits[0].at(y)

        // Gates are fractions of width; for example, at width 640 with gateLateralMin 0.3, a
        // middle line below 192 px is rejected.
        if (lateral < config.gateLateralMin * w || lateral > config.gateLateralMax * w) {
            return ConductorCaptureResult.Rejected(ConductorGateFailure.LINES_OFF_CENTER)
        }
        if (spacing < config.gateSpacingMin * w) {
            return ConductorCaptureResult.Rejected(ConductorGateFailure.SPACING_TOO_NARROW)
        }
        if (spacing > config.gateSpacingMax * w) {
            return ConductorCaptureResult.Rejected(ConductorGateFailure.SPACING_TOO_WIDE)
        }

        val reference = ConductorReference(
            xNear = lateral,
            slope = fits[1].at(yFar) - lateral,
            spacing = spacing,
            width = width,
            height = height,
        )
        return ConductorCaptureResult.Captured(reference)
    }

    /**
     * Unlike reset, this keeps lastStandOffError and the stored errors, but clearing
     * hasPreviousSample makes them unused.
     */
    fun hold(): ConductorStickCommand {
        lastCommand = ConductorStickCommand.ZERO
        hasPreviousSample = false
        lastCruiseScale = 0.0
        lateralIntegral = 0.0
        return ConductorStickCommand.ZERO
    }

    fun measure(
        fits: List<ConductorDetector.Fit>?,
        reference: ConductorReference,
        spacingPixels: Double,
    ): ConductorMeasurement? {
        if (fits == null || fits.size < 3) return null
        // The reference's frame size is used for the rows and the centre, so later frames are
        // taken to match the captured size.
        if (reference.width <= 0 || reference.height <= 0 || spacingPixels <= 0.0) return null

        val h = reference.height.toDouble()
        val y = config.rowNearFraction * h
        val yFar = config.rowFarFraction * h

        val lateral = fits[1].at(y)
        val spacing = fits[2].at(y) - fits[0].at(y)

        // For example, offset 0.0 at width 640 puts the centre at 320.
        val imageCentre = (config.frameCentreOffsetFraction + 0.5) * reference.width
        val lateralPx = lateral - imageCentre
        val headingSlope = meanLean(fits, y, yFar)
        // Positive when the outer lines are closer together than at capture.
        val spacingErrorPx = reference.spacing - spacing

        // Errors are expressed in units of the given pixel spacing
        return ConductorMeasurement(
            lateral = lateralPx / spacingPixels,
            heading = headingSlope,
            spacing = spacingErrorPx / spacingPixels,
            spacingPixels = spacing,
            frameWidth = reference.width,
        )
    }

    /**
     * Averages the near-to-far shift over every fit passed in, not only three, and divides by the
     * row gap; for example, shifts of 10 and 20 over 100 rows give 0.15. Coinciding rows give 0.
     */
    private fun meanLean(fits: List<ConductorDetector.Fit>, yNear: Double, yFar: Double): Double {
        val dy = yNear - yFar
        if (dy == 0.0) return 0.0
        var sum = 0.0
        for (f in fits) sum += f.at(yFar) - f.at(yNear)
        return sum / (fits.size * dy)
    }

    fun compute(
        estimate: ConductorMeasurement,
        confidence: Float,
        forwardStick: Int,
        correction: Float,
        dtMs: Long,
        standOffM: Double,
        standOffToleranceM: Double = config.defaultStandOffToleranceM,
    ): ConductorStickCommand {
        val trust = confidence.toDouble().coerceIn(0.0, 1.0)
        // A non-positive dt gives zero rates and leaves the integral unchanged.
        val deltaSeconds = if (dtMs > 0L) dtMs / 1000.0 else 0.0
        val canDifferentiate = hasPreviousSample && deltaSeconds > 0.0
        val lateralRate = if (canDifferentiate) (estimate.lateral - lastLateral) / deltaSeconds else 0.0
        val headingRate = if (canDifferentiate) (estimate.heading - lastHeading) / deltaSeconds else 0.0
        val spacingRate = if (canDifferentiate) (estimate.spacing - lastSpacing) / deltaSeconds else 0.0
        // The samples are stored before the gates are applied, so the next rates come from raw
        // errors.
        lastLateral = estimate.lateral
        lastHeading = estimate.heading
        lastSpacing = estimate.spacing
        hasPreviousSample = true

        // Errors inside the corridor become zero and errors outside it are reduced by its width;
        // for example, 1.5 with corridor 0.5 gives 1.0.
        val lateralError = softLimit(estimate.lateral, lateralCorridor(estimate))
        val headingError = softLimit(estimate.heading, config.deadband)

        val lateralStick = pd(lateralError, lateralRate, config.lateralKp, config.lateralKd)
        val headingStick = pd(headingError, headingRate, config.yawKp, config.yawKd)

        val integralDrive = updateLateralIntegral(lateralError, correction, trust, deltaSeconds)
        // correction scales the proportional term and also the integral gain, and trust scales the
        // whole sum.
        val roll = clampToLimit((lateralStick * correction + integralDrive) * trust, config.lateralStickLimit)
        val yaw = if (config.yawEnabled) {
            clampToLimit(headingStick * trust, config.yawStickLimit)
        } else 0

        // A non-positive or non-finite stand-off makes the spacing error zero, so no vertical
        // command is produced.
        val verticalOffsetM = if (standOffM > 0.0 && standOffM.isFinite()) {
            standOffM
        } else 0.0
        val toleranceM = if (standOffToleranceM > 0.0) standOffToleranceM else config.defaultStandOffToleranceM
        // Converts the spacing ratio into metres; for example, 0.05 at 10 m gives 0.5 m.
        val spacingError = estimate.spacing * verticalOffsetM
        lastStandOffError = spacingError
        val spacingZone = max(
            config.standOffZoneShareOfTolerance * toleranceM,
            config.standOffZoneMinFraction * verticalOffsetM,
        )
        val spacingGated = softLimit(spacingError, spacingZone)
        val rawVerticalMps = pd(
            spacingGated,
            spacingRate * verticalOffsetM,
            config.verticalKpPerSecond,
            config.verticalKd,
        )
        val verticalMps = rawVerticalMps.coerceIn(-config.maxVerticalSpeedMps, config.maxVerticalSpeedMps)
        // When invertVertical is true the sign is kept; otherwise it is negated.
        val verticalSign = if (config.invertVertical) 1.0 else -1.0
        val vertical = clampToLimit(
            verticalMps * config.verticalStickPerMps * trust * verticalSign,
            verticalStickLimit,
        )

        // Only the part of the spacing error beyond tolerance slows forward motion.
        val spacingExcessM = (abs(spacingError) - toleranceM).coerceAtLeast(0.0)
        lastCruiseScale = cruiseScale(lateralError, headingError, spacingExcessM, trust)
        val forward = clampToLimit(forwardStick * lastCruiseScale, config.forwardStickLimit).coerceAtLeast(0)

        // Each axis is rate-limited against the previous command, and vertical uses its own step
        // limit. The error fields carry the raw estimate, not the gated values.
        lastCommand = ConductorStickCommand(
            forward = rateLimit(forward, lastCommand.forward),
            lateral = rateLimit(roll, lastCommand.lateral),
            yaw = rateLimit(yaw, lastCommand.yaw),
            vertical = rateLimit(vertical, lastCommand.vertical, config.maxVerticalStickDeltaPerTick),
            lateralError = estimate.lateral,
            headingError = estimate.heading,
            spacingError = estimate.spacing,
            confidence = confidence,
        )
        return lastCommand
    }
    
    // Slows forward motion as the worst error grows, capped by detection trust
    private fun cruiseScale(
        lateralError: Double,
        headingError: Double,
        spacingExcessM: Double,
        confidence: Double,
    ): Double {
        // Heading error counts toward slowdown only when yaw is enabled.
        val headingExcess = if (config.yawEnabled) abs(headingError) / config.headingErrorForFullSlowdown else 0.0
        val worst = max(
            abs(lateralError) / config.lateralErrorForFullSlowdown,
            max(headingExcess, spacingExcessM / config.standOffSlowdownRangeM),
        )
        // For example, worst 0.4 with trust 0.9 gives min(0.6, 0.9) = 0.6.
        val alignScale = 1.0 - minOf(1.0, worst)
        return minOf(alignScale, confidence).coerceIn(0.0, 1.0)
    }

    private fun updateLateralIntegral(
        lateralError: Double,
        correction: Float,
        confidence: Double,
        deltaSeconds: Double,
    ): Double {
        val gainPxPerSec = config.lateralKi * correction
        // A non-positive Ki or correction clears the integral instead of keeping it.
        if (gainPxPerSec <= 0.0) {
            lateralIntegral = 0.0
            return 0.0
        }
        // Below the minimum confidence the integral is frozen but still applied.
        if (deltaSeconds > 0.0 && confidence >= config.lateralIntegralMinConfidence) {
            if (lateralError == 0.0) {
                // Leak the integral back toward zero while inside the corridor
                lateralIntegral *= (1.0 - deltaSeconds / config.lateralIntegralLeakSeconds).coerceAtLeast(0.0)
            } else {
                lateralIntegral += lateralError * deltaSeconds
            }
            // Clamps the integral so that gain times integral stays within the integral stick
            // limit.
            val limit = config.lateralIntegralStickLimit.toDouble() / gainPxPerSec
            lateralIntegral = lateralIntegral.coerceIn(-limit, limit)
        }
        return gainPxPerSec * lateralIntegral
    }

    private fun lateralCorridor(measurement: ConductorMeasurement): Double =
        toSpacings(config.lateralCorridorFraction, measurement)

    /**
     * Converts a fraction of width into spacing units; for example, 0.05 × 640 / 64 gives 0.5.
     */
    private fun toSpacings(fractionOfWidth: Double, measurement: ConductorMeasurement): Double {
        if (measurement.frameWidth <= 0 || measurement.spacingPixels <= 0.0) return 0.0
        return fractionOfWidth * measurement.frameWidth / measurement.spacingPixels
    }

    private fun clampToLimit(value: Double, limit: Int): Int =
        value.roundToInt().coerceIn(-limit, limit)

    /**
     * For example, previous 10, step 5 and target 30 give 15.
     */
    private fun rateLimit(target: Int, previous: Int, maxDelta: Int = config.maxStickDeltaPerTick): Int =
        target.coerceIn(previous - maxDelta, previous + maxDelta)

    /**
     * A zero error gives zero output even when the rate is not zero, so damping acts only outside
     * the gate.
     */
    private fun pd(error: Double, errorRate: Double, kp: Double, kd: Double): Double =
        if (error == 0.0) 0.0 else kp * error + kd * errorRate

    private fun softLimit(value: Double, corridor: Double): Double = when {
        value > corridor -> value - corridor
        value < -corridor -> value + corridor
        else -> 0.0
    }
}
