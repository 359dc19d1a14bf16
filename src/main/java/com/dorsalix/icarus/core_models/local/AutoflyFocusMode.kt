/*
 * Five focus modes, with UNKNOWN last at ordinal 4.
 */
package com.dorsalix.icarus.core_models.local

enum class AutoflyFocusMode { MANUAL, AF, AFC, FINE_TUNE, UNKNOWN }
