/*
 * Camera exposure snapshot holding the current mode, the supported modes and a value range for
 * ISO, aperture, shutter and EV. Every derived flag reads only mode, so changing mode alone
 * decides which controls apply.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyExposureState(
    val mode: AutoflyExposureMode = AutoflyExposureMode.UNKNOWN,
    val supportedModes: List<AutoflyExposureMode> = emptyList(),
    val iso: AutoflyValueRange = AutoflyValueRange(),
    val aperture: AutoflyValueRange = AutoflyValueRange(),
    val shutter: AutoflyValueRange = AutoflyValueRange(),
    val ev: AutoflyValueRange = AutoflyValueRange()
) {
    val available: Boolean
        get() = mode != AutoflyExposureMode.UNKNOWN

    val isoEnabled: Boolean
        get() = mode == AutoflyExposureMode.MANUAL

    /**
     * Aperture is editable in MANUAL and APERTURE_PRIORITY; shutter follows the same pattern with
     * SHUTTER_PRIORITY.
     */
    val apertureEnabled: Boolean
        get() = mode == AutoflyExposureMode.MANUAL || mode == AutoflyExposureMode.APERTURE_PRIORITY

    val shutterEnabled: Boolean
        get() = mode == AutoflyExposureMode.MANUAL || mode == AutoflyExposureMode.SHUTTER_PRIORITY

    /**
     * EV shows in every known mode except MANUAL; for example, AUTO shows it, while MANUAL and
     * UNKNOWN hide it.
     */
    val evVisible: Boolean
        get() = mode != AutoflyExposureMode.MANUAL && mode != AutoflyExposureMode.UNKNOWN

    /**
     * Mirrors visibility, so a visible EV control is always editable.
     */
    val evEnabled: Boolean
        get() = evVisible
}
