package com.dorsalix.icarus.core_models.local

/**
 * Vendor-neutral remote controller control mode.
 */
enum class AutoflyRcControlMode {
    /**
     * Declaration order fixes ordinal(); append new modes after CUSTOM to keep existing values.
     */
    JP,
    USA,
    CH,
    CUSTOM,
}
