/*
 * The two outcomes after a password reset request: confirm with a code, or done.
 */
package com.dorsalix.icarus.core_models.local

enum class ResetPasswordNextStep {
    CONFIRM_WITH_CODE,
    DONE
}
