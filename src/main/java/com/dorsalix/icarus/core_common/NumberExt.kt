/*
 * Holds the conversion factors applied by the Float unit-conversion extensions.
 */
package com.dorsalix.icarus.core_common

class NumberExt {
    companion object {
        const val FT_MULTIPLIER = 3.281f
        const val MPH_MULTIPLIER = 1.609f
        const val HOUR_MULTIPLIER = 3.6f
    }
}
