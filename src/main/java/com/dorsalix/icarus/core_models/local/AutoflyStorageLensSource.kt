/*
 * Lens categories used to classify stored media, separate from the live stream source enum.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyStorageLensSource {
    VISION,
    INFRARED_THERMAL,
    WIDE,
    ZOOM,
    MULTISPECTRAL,
    RGB,
}
