/*
 * Landing-safety analysis states, from no analysis through to a safe or unsafe result.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyLandingProtectionState {
    NONE, ANALYZING, ANALYSIS_FAILED, SAFE_TO_LAND, NOT_SAFE_TO_LAND, UNKNOWN
}
