/*
 * Flies the aircraft to an RTK point and lands it through a polling loop. Every 200 ms,
 * getLandingModel reads the aircraft's location and heading and works out three things: the
 * bearing to the target relative to the nose, the distance in centimetres, and movement values
 * scaled by distance and altitude. land then acts on that model through movementManager. From 100
 * cm out it steers toward the target. Between 5 and 100 cm it first corrects the heading and then
 * steers. Under 5 cm it corrects the heading and descends until the aircraft no longer reports
 * flying, then reports true. isFlyingToPoint is mirrored into a StateFlow, and cancelLand stops
 * the job and restores the normal movement config.
 */
package com.dorsalix.icarus.core_sdk_architecture.land.rtk

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.distanceTo
import com.dorsalix.icarus.core_common.isLocationCorrect
import com.dorsalix.icarus.core_common.linearConversion
import com.dorsalix.icarus.core_common_essentials.bearingTo
import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import com.dorsalix.icarus.core_models.local.MovementChangeValuesConfig
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import com.dorsalix.icarus.core_sdk_architecture.AutoflyMovementManager
import com.dorsalix.icarus.core_sdk_architecture.land.PathExecutorUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import timber.log.Timber

internal class AutoflyRTKExecutorImpl(
    private val djiManager: AutoflyDJIManager,
    private val movementManager: AutoflyMovementManager,
) : BaseManager(), AutoflyRTKExecutor {

    companion object {
        private val TAG: String = AutoflyRTKExecutorImpl::class.java.simpleName
        /**
         * Compared against distanceCm, so this is the radius in centimetres within which the
         * aircraft counts as over the point.
         */
        private const val RTK_REACHED_POINT_DISTANCE_CM = 5
    }

    private var flyingToPointJob: Job? = null
    
    /**
     * The setter pushes every change into the StateFlow, so observers of isExecutingFlow see the
     * same value as isExecuting.
     */
    private var isFlyingToPoint: Boolean = false
        set(update) {
            field = update
            _isFlyingToPointFlow.tryEmit(update)
        }
    private val _isFlyingToPointFlow = MutableStateFlow(isFlyingToPoint)
    override val isExecutingFlow: Flow<Boolean> = _isFlyingToPointFlow.asStateFlow()
    override val isExecuting: Boolean
        get() = isFlyingToPoint

    override fun land(
        point: AutoflyLocationCoordinate3D, 
        takeOffHeading: Int, 
        callback: (Boolean) -> Unit,
    ) {
        // Cancelling first means at most one loop sends movement commands at a time, even if land
        // is called again while a landing runs.
        cancelLand()
        // Any exception in the loop resets the flag and config and reports false. Coroutine
        // cancellation does not reach this handler, so a cancelled landing never invokes the
        // callback.
        flyingToPointJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, exception ->
                Timber.tag(TAG).e("Error at goHomeAndLandRTK: ${exception.message}")
                isFlyingToPoint = false
                movementManager.setNormalConfig()
                callback.invoke(false)
            }) {
                var reachedDestination = false
                isFlyingToPoint = true
                while (!reachedDestination) {
                    val landingModel = getLandingModel(point, takeOffHeading)
                    // A null model, from a missing or invalid location or a missing heading, skips
                    // this tick without moving, and the loop retries after the delay.
                    if (landingModel != null && isActive) {
                        // The config is applied on every tick because its speeds shrink as the
                        // aircraft closes in and descends.
                        movementManager.setLandingConfig(landingModel.movementConfig)
                        if (landingModel.distanceCm < RTK_REACHED_POINT_DISTANCE_CM) {
                            if (landingModel.needChangeHeading){
                                Timber.tag(TAG).i("land < 5 adjusting heading")
                                movementManager.move(0F, 0F, landingModel.movementConfig.yawChange, 0F)
                            } else {
                                // Only an explicit true keeps descending; a null flying state ends
                                // the loop as a successful landing.
                                if (djiManager.isFlying().isFlying == true) {
                                    Timber.tag(TAG).i("land < 5 moving down")
                                    movementManager.move(landingModel.movementConfig.throttleChange)
                                } else {
                                    Timber.tag(TAG).i("land < 5 alt = 0, reached")
                                    reachedDestination = true
                                }
                            }
                        } else if (landingModel.distanceCm < 100) {
                            if (landingModel.needChangeHeading) {
                                Timber.tag(TAG).i("land < 100, adjusting heading")
                                movementManager.move(0F, 0F, landingModel.movementConfig.yawChange, 0F)
                            } else {
                                Timber.tag(TAG).i("land < 100, move to target")
                                movementManager.moveTowardsAngle(landingModel.targetHeadingRelativeDrone)
                            }
                        } else if (landingModel.distanceCm >= 100) {
                            Timber.tag(TAG).i("land > 100, move to target")
                            movementManager.moveTowardsAngle(landingModel.targetHeadingRelativeDrone)
                        }
                    }
                    // Once cancelled, the normal config is restored before delay throws and the
                    // loop ends.
                    if (!isActive) movementManager.setNormalConfig()
                    delay(200)
                }
                Timber.tag(TAG).i("land finished")
                movementManager.setNormalConfig()
                isFlyingToPoint = false
                callback.invoke(true)
            }
    }

    override fun cancelLand() {
        flyingToPointJob.cancelCoroutine()
        flyingToPointJob = null
        isFlyingToPoint = false
        movementManager.setNormalConfig()
    }

    private fun getLandingModel(
        point: AutoflyLocationCoordinate3D, 
        takeOffHeading: Int,
    ): LandingRTKModel? {
        val location3d = djiManager.aircraftLocation3D
        val currentHeading = djiManager.currentAircraftHeading360
        return if (location3d != null && location3d.isLocationCorrect() && currentHeading != null) {
            val angle = location3d.bearingTo(point)
            // The result is the target bearing measured from the current nose, kept in 0 until
            // 360. For example, heading 350 and bearing 10 give (360 - 350 + 10) mod 360 = 20.
            val targetAngleRelative = (360.0 - currentHeading + angle).mod(360.0)

            // Scaled by 100 into the centimetre units that land compares against 5 and 100.
            val distanceCm = 100 * location3d.distanceTo(point)
            // Null when no heading change is needed
            val degreeChange = PathExecutorUtil.headingChangeDegree(currentHeading.toFloat(), takeOffHeading)

            // Pitch and roll map 0 to 2000 cm onto 0.05 to 4, so 1000 cm gives 2.025. Throttle
            // maps altitude 0 to 5 onto 0.05 to 2 and is negated so it always commands descent,
            // for example -2 at altitude 5.
            val movementConfig = MovementChangeValuesConfig(
                pitchChange = distanceCm.linearConversion(
                    oldMin = 0F, oldMax = 2000F, 
                    newMin = 0.05F, newMax = 4F,
                ),
                rollChange = distanceCm.linearConversion(
                    oldMin = 0F, oldMax = 2000F, 
                    newMin = 0.05F, newMax = 4F,
                ),
                throttleChange = -(location3d.altitude.linearConversion(
                    oldMin = 0F, oldMax = 5F, 
                    newMin = 0.05F, newMax = 2F,
                )),
                yawChange = degreeChange?.toFloat() ?: 0F,
            )
            Timber.tag(TAG).i(
                "getLandingModel: " +
                "H = $angle (${with(PathExecutorUtil) { angle.toFloat().directionSign() }}); " +
                "HR = $targetAngleRelative (${with(PathExecutorUtil) { targetAngleRelative.toFloat().directionSign() }}); " +
                "D = $distanceCm cm; " +
                "NCY = ${degreeChange != null}; " +
                "Y = $degreeChange"
            )
            // needChangeHeading is true exactly when headingChangeDegree returned a value, and in
            // that case yawChange carries that value.
            LandingRTKModel(
                targetHeadingRelativeDrone = targetAngleRelative,
                distanceCm = distanceCm,
                needChangeHeading = degreeChange != null,
                movementConfig = movementConfig,
            )
        } else {
            Timber.tag(TAG).i("getLandingModel null")
            null
        }
    }
}
