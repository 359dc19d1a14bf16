/*
 * Health message with a required title; other fields default to null.
 */
package com.dorsalix.icarus.core_models.local

data class AutoflyDeviceHealthMessage(
    val title: String,
    val description: String? = null,
    val warningLevel: AutoflyWarningLevel? = null,
    val informationCode: String? = null
)
