/*
 * Pairs a reset flag, false by default, with a next step that callers must always supply.
 */
package com.dorsalix.icarus.core_models.local

data class ResetPasswordResult(
    val isReset: Boolean = false,
    val nextStep: ResetPasswordNextStep
)
