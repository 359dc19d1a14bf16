package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_common.AudioUtil
import com.dorsalix.icarus.core_models.local.AutoflyFlightMode
import com.dorsalix.icarus.core_models.local.AutoflyLandingProtectionState
import com.dorsalix.icarus.core_models.local.LandingPrompt
import com.dorsalix.icarus.core_models.local.RthButtonMode
import com.dorsalix.icarus.core_models.local.RtkConnectionState
import com.dorsalix.icarus.core_models.local.TakeOffButtonMode
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkExecutorContractImplV5
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceCameraContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceConnectionContractImpl
import com.dorsalix.icarus.sdk_dji_v5_impl.SdkV5DeviceTelemetryContractImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules the flight screen's panels rest on: which landing prompt shows, which take-off and
 * return-home buttons the right panel offers, and when a lost RTK fix warns the pilot.
 */
@RunWith(RobolectricTestRunner::class)
class ReducerRulesTest {
    // Built from the drone SDK's contracts, as sdkArchitectureModule builds it from managersModuleV5's.
    private val reducer = SdkV5DeviceCameraContractImpl().let { camera ->
        RightPanelReducer(
            SdkV5DeviceConnectionContractImpl(), SdkV5DeviceTelemetryContractImpl(), camera,
            SdkExecutorContractImplV5(camera), AudioUtil(RuntimeEnvironment.getApplication()),
        )
    }

    private fun signals(
        autoLanding: Boolean = true,
        confirmation: Boolean = false,
        protection: AutoflyLandingProtectionState? = null,
        forced: Boolean = false,
    ) = reducer.buildLandingSignals(autoLanding, confirmation, 0.5f, protection, forced)

    @Test
    fun landingPromptFollowsItsPriorities() {
        // No prompt unless the aircraft is landing itself.
        assertEquals(LandingPrompt.None, signals(autoLanding = false, confirmation = true).landingPrompt)
        // A confirmation request shows even during a forced landing.
        assertEquals(LandingPrompt.LandingConfirmation(0.5f), signals(confirmation = true, forced = true).landingPrompt)
        assertEquals(LandingPrompt.UnsafeToLand,
            signals(protection = AutoflyLandingProtectionState.NOT_SAFE_TO_LAND).landingPrompt)
        // A forced landing hides the unsafe-ground prompt.
        assertEquals(LandingPrompt.None,
            signals(protection = AutoflyLandingProtectionState.NOT_SAFE_TO_LAND, forced = true).landingPrompt)
    }

    @Test
    fun rightPanelButtonsFollowTheFlightState() {
        val idle = signals(autoLanding = false)
        val onGround = reducer.buildFlightPanelState(idle, isFlying = false, isPaused = true, isInCharge = true,
            autoflyMode = AutoflyFlightMode.GO_HOME)
        assertEquals(TakeOffButtonMode.TAKE_OFF to RthButtonMode.HIDDEN, onGround.takeOffButton to onGround.rthButton)
        assertFalse(onGround.isReturningHome)

        val flying = reducer.buildFlightPanelState(idle, true, false, false, null)
        assertEquals(TakeOffButtonMode.LAND to RthButtonMode.GO_HOME, flying.takeOffButton to flying.rthButton)

        val goingHome = reducer.buildFlightPanelState(idle, true, false, false, AutoflyFlightMode.GO_HOME)
        assertEquals(TakeOffButtonMode.HIDDEN to RthButtonMode.CANCEL, goingHome.takeOffButton to goingHome.rthButton)
        assertTrue(goingHome.isReturningHome)

        // Landing by itself wins over the return-home overlay; a forced landing can't be cancelled.
        val forcedLanding = reducer.buildFlightPanelState(signals(forced = true), true, false, false, AutoflyFlightMode.GO_HOME)
        assertEquals(TakeOffButtonMode.CANCEL_LAND to RthButtonMode.HIDDEN, forcedLanding.takeOffButton to forcedLanding.rthButton)
        assertFalse(forcedLanding.isCancelEnabled)
    }

    @Test
    fun lostRtkFixWarnsInFlightOncePerCooldown() {
        val detector = RtkFixLossDetector(cooldownMs = 10_000)
        // The first state only sets the baseline.
        assertFalse(detector.onState(RtkConnectionState.ERROR, isFlying = true, nowMs = 0))
        assertFalse(detector.onState(RtkConnectionState.CONNECTED, true, 1_000))
        assertTrue(detector.onState(RtkConnectionState.CONVERGING, true, 2_000))
        // Within the cooldown a second drop stays silent; after it, it warns again.
        detector.onState(RtkConnectionState.CONNECTED, true, 3_000)
        assertFalse(detector.onState(RtkConnectionState.ERROR, true, 11_999))
        detector.onState(RtkConnectionState.CONNECTED, true, 12_000)
        assertTrue(detector.onState(RtkConnectionState.ERROR, true, 12_001))
        // Switching RTK off, or a drop on the ground, is no loss to warn about.
        detector.onState(RtkConnectionState.CONNECTED, true, 30_000)
        assertFalse(detector.onState(RtkConnectionState.NOT_OPEN, true, 31_000))
        detector.onState(RtkConnectionState.CONNECTED, false, 32_000)
        assertFalse(detector.onState(RtkConnectionState.ERROR, false, 33_000))
    }
}
