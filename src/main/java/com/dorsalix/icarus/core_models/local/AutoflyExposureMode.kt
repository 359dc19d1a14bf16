/*
 * Camera exposure modes; UNKNOWN makes exposure state report unavailable.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyExposureMode {
    AUTO,
    SHUTTER_PRIORITY,
    APERTURE_PRIORITY,
    MANUAL,
    UNKNOWN
}
