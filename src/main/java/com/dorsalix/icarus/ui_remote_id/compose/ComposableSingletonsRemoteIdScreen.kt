package com.dorsalix.icarus.ui_remote_id.compose

import androidx.compose.runtime.Composable
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdRegion
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdState
import com.dorsalix.icarus.core_models.local.AutoflyRemoteIdWorkingState

/**
 * Fixed screen states with no-op actions, so each lambda renders RemoteIdScreen without a
 * connected device or live state.
 */
internal object ComposableSingletonsRemoteIdScreen {

    /**
     * Healthy European setup: the current and configured regions match, broadcast is desired and
     * electronic ID is on.
     */
    val lambda1: @Composable () -> Unit = {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                isAvailable = true,
                hasLoaded = true,
                regionCode = "DE",
                currentRegion = AutoflyRemoteIdRegion.EUROPEAN,
                configuredRegion = AutoflyRemoteIdRegion.EUROPEAN,
                desiredEnabled = true,
                workingState = AutoflyRemoteIdWorkingState.WORKING,
                uaRegistrationNumber = "DEU87astrdge12k",
                electronicIdEnabled = true,
            ),
            allRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(),
            isConnected = true,
        )
    }

    /**
     * Japan with the operator location lost. isError is true for this state, so the screen renders
     * its error case.
     */
    val lambda2: @Composable () -> Unit = {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                isAvailable = true,
                hasLoaded = true,
                regionCode = "JP",
                currentRegion = AutoflyRemoteIdRegion.JAPAN,
                detectedRegion = AutoflyRemoteIdRegion.JAPAN,
                configuredRegion = AutoflyRemoteIdRegion.JAPAN,
                workingState = AutoflyRemoteIdWorkingState.OPERATOR_LOCATION_LOST_ERROR,
            ),
            allRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(),
            isConnected = true,
        )
    }

    /**
     * Disconnected and not yet loaded. Every other state field keeps its default.
     */
    val lambda3: @Composable () -> Unit = {
        RemoteIdScreen(
            state = AutoflyRemoteIdState(
                isAvailable = true,
                hasLoaded = false,
            ),
            allRegions = AutoflyRemoteIdRegion.entries,
            actions = RemoteIdActions(),
            isConnected = false,
        )
    }
}
