package com.dorsalix.icarus.core_models.local

/**
 * Common descriptor for perception targets.
 */
public data class AutoflyAutoSensingTarget(
    val index: Int,
    val rect: AutoflyRectF,
    val label: String? = null,
    val type: AutoflyAutoSensingType = AutoflyAutoSensingType.UNKNOWN,
)
