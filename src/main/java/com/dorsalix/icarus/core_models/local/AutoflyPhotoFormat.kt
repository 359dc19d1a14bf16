package com.dorsalix.icarus.core_models.local

/**
 * Photo file format.
 */
enum class AutoflyPhotoFormat {
    JPEG,
    RAW,
    /**
     * JPEG_AND_RAW is its own constant, not a combination of JPEG and RAW.
     */
    JPEG_AND_RAW,
}
