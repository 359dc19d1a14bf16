/*
 * Enumerates five video resolutions, named from HD up to 8K.
 */
package com.dorsalix.icarus.core_models.local

/**
 * Video resolution.
 */
public enum class AutoflyCameraVideoResolution {
    RES_HD,
    RES_FULL_HD,
    RES_2K,
    RES_4K,
    RES_8K,
}
