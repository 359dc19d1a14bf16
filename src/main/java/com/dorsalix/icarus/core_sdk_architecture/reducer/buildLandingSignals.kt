/*
 * Packs landing flags into LandingSignals and picks at most one prompt, where a confirmation
 * request outranks the unsafe-to-land warning.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyLandingProtectionState
import com.dorsalix.icarus.core_models.local.LandingPrompt

internal fun RightPanelReducer.buildLandingSignals(
    isAutoLanding: Boolean,
    isLandingConfirmationRequested: Boolean,
    landingConfirmHeight: Float?,
    landingProtectionState: AutoflyLandingProtectionState?,
    isForcedLanding: Boolean
): RightPanelReducer.LandingSignals = RightPanelReducer.LandingSignals(
    isAutoLanding = isAutoLanding,
    isForcedLanding = isForcedLanding,
    landingPrompt = when {
        !isAutoLanding -> LandingPrompt.None
        isLandingConfirmationRequested -> LandingPrompt.LandingConfirmation(
            heightMeters = landingConfirmHeight
        )

        // A forced landing hides the unsafe-to-land prompt but not a confirmation request, because
        // that branch is tested first.
        isForcedLanding -> LandingPrompt.None
        landingProtectionState == AutoflyLandingProtectionState.NOT_SAFE_TO_LAND -> LandingPrompt.UnsafeToLand
        else -> LandingPrompt.None
    }
)
