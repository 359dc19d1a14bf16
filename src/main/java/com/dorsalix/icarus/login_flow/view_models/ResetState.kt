/*
 * Immutable snapshot of the reset screen, replaced via copy on every update.
 */
package com.dorsalix.icarus.login_flow.view_models

import com.dorsalix.icarus.core_models.local.ResetPasswordNextStep
import com.dorsalix.icarus.core_models.local.ResetPasswordResult

data class ResetState(
    val isLoading: Boolean = false,
    val error: Throwable? = null,
    val result: ResetPasswordResult? = null
) {
    /**
     * False while no result exists, and true only when the reset waits for a code.
     */
    fun isConfirmStage(): Boolean {
        return this.result?.nextStep == ResetPasswordNextStep.CONFIRM_WITH_CODE
    }
}
