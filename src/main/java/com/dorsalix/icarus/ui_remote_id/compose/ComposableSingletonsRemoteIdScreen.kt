/*
 * Holds three ready-made RemoteIdScreen calls, each kept as a composable lambda value, so a
 * preview can show the screen without a live aircraft. They cover a working European setup, a
 * Japan setup whose working state is an operator-location error, and a supported but otherwise
 * default state. Each passes every region entry and a RemoteIdActions built from its no-op
 * defaults, so tapping controls does nothing.
 */
package com.dorsalix.icarus.ui_remote_id.compose

import androidx.compose.runtime.Composable
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState

internal object ComposableSingletonsRemoteIdScreen {

    /**
     * Sets both activeRegion and regionOverride to EUROPEAN with broadcast and electronic ID on,
     * but leaves detectedRegion at its default.
     */
    val previewEuropeanWorking: @Composable () -> Unit = {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                supported = true,
                aircraftConnected = true,
                detectedAreaCode = "DE",
                activeRegion = AutoflyRemoteIdRegion.EUROPEAN,
                regionOverride = AutoflyRemoteIdRegion.EUROPEAN,
                broadcastEnabled = true,
                workingState = AutoflyRemoteIdWorkingState.WORKING,
                uaRegistrationNumber = "DEU87astrdge12k",
                electronicIdEnabled = true,
            ),
            availableRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(),
        )
    }

    /**
     * Sets detected, active and override regions all to JAPAN so that only the error working state
     * differs from a normal case.
     */
    val previewJapanOperatorLocationLost: @Composable () -> Unit = {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                supported = true,
                aircraftConnected = true,
                detectedAreaCode = "JP",
                activeRegion = AutoflyRemoteIdRegion.JAPAN,
                detectedRegion = AutoflyRemoteIdRegion.JAPAN,
                regionOverride = AutoflyRemoteIdRegion.JAPAN,
                workingState = AutoflyRemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR,
            ),
            availableRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(),
        )
    }

    /**
     * Sets only supported, so aircraftConnected and every other field fall back to the
     * AutoflyRemoteIdState constructor defaults.
     */
    val previewNotConnected: @Composable () -> Unit = {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                supported = true,
            ),
            availableRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(),
        )
    }
}
