/*
 * Enumerates six photo aspect ratios as plain constants with no data.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Photo aspect ratio.
 */
enum class AutoflyPhotoRatio {
    RATIO_4_3,
    RATIO_16_9,
    RATIO_1_1,
    RATIO_3_2,
    RATIO_18_9,
    RATIO_5_4,
}
