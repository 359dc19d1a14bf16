package com.dorsalix.icarus.core_sdk_architecture.land.rtk

import com.dorsalix.icarus.core_models.local.AutoflyLocationCoordinate3D
import kotlinx.coroutines.flow.Flow

/**
 * Lands the aircraft on an exact 3D point. isExecuting and isExecutingFlow report whether a
 * landing is in progress, and cancelLand stops it.
 */
interface AutoflyRTKExecutor {

    /**
     * Checks if the Autofly RTK is currently executing.
     *
     * @return `true` if the Autofly RTK is currently executing, `false` otherwise.
     */
    val isExecuting: Boolean

    /**
     * Flow of the current execution state of the Autofly RTK.
     */
    val isExecutingFlow: Flow<Boolean>

    /**
     * Initiates the landing process for Autofly RTK at a specified 3D location.
     *
     * @param point The 3D coordinates at which the aircraft should land.
     * @param takeOffHeading The heading of the aircraft at take off.
     * @param callback A callback function to be invoked with the result of the landing.
     *   - `true`: Landing was successful.
     *   - `false`: Error occurred during landing.
     */
    fun land(point: AutoflyLocationCoordinate3D, takeOffHeading: Int, callback: (Boolean) -> Unit)

    /**
     * Cancels the landing process for Autofly RTK.
     */
    fun cancelLand()
}
