/*
 * Device status whose message is exposed only when it counts as a warning.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyDeviceStatus(
    val message: String? = null,
    val warningLevel: AutoflyWarningLevel? = null
) {
    /**
     * A null level also counts as a warning; only GOOD is excluded.
     */
    val isWarning: Boolean
        get() = warningLevel != AutoflyWarningLevel.GOOD

    val warningMessage: String?
        get() = if (isWarning) message else null
}
