package com.dorsalix.icarus.core_models.local

/**
 * Declared from highest to lowest, so ordinal rises as resolution falls.
 */
enum class Resolution {
    FULL_HD,
    HD,
    RES_480,
    RES_360,
    RES_240
}
