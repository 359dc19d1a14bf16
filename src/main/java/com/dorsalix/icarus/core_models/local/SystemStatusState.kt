/*
 * A status message with a warning level, defaulting to empty text at GOOD.
 */
package com.dorsalix.icarus.core_models.local

data class SystemStatusState(
    val text: String = "",
    val level: AutoflyWarningLevel = AutoflyWarningLevel.GOOD
)
