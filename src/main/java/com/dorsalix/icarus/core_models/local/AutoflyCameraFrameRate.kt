package com.dorsalix.icarus.core_models.local

/**
 * Camera frame rate.
 */
public enum class AutoflyCameraFrameRate {
    /**
     * Declared in ascending rate, so compareTo orders constants by speed.
     */
    FPS_30,
    FPS_60,
    FPS_120,
}
