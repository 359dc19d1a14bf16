/*
 * RTK positioning solution kinds: none, single point, float, fixed point, or unknown.
 */
package com.dorsalix.icarus.core_models.local

enum class RtkPositioningSolution {
    NONE,
    SINGLE_POINT,
    FLOAT,
    FIXED_POINT,
    UNKNOWN
}
