/*
 * Exposes the current right and left stick states, either of which may be null.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyStickState

interface AutoflyHardwareManager {
    val rightStickState: AutoflyStickState?
    val leftStickState: AutoflyStickState?
}
