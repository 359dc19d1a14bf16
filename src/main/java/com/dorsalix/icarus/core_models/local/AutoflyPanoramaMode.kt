/*
 * Enumerates nine panorama capture arrangements, MODE_NONE among them, as plain constants with no
 * data.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Panorama capture arrangements.
 */
enum class AutoflyPanoramaMode {
    MODE_NONE,
    MODE_1X3,
    MODE_3X3,
    MODE_3X1,
    MODE_SPHERE,
    MODE_BOKEH,
    MODE_GESTURE,
    MODE_SCROLL_180,
    MODE_SUPER_RESOLUTION,
}
