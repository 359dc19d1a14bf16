package com.dorsalix.icarus.core_models.local

/**
 * Local POI/Pin marker state.
 */
data class AutoflyPinState(
    val pins: List<AutoflyLocationCoordinate3D> = emptyList(),
)
