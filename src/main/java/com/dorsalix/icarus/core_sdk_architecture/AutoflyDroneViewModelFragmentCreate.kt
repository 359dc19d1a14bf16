/*
 * Calls onLand or onTakeOff for a flying state; land is tested first, and other states do nothing.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.FlyingState

internal suspend inline fun AutoflyDroneViewModel.handleFlyingState(
    it: FlyingState
) {
    when {
        it.isLandEvent() -> onLand()
        it.isTakeOffEvent() -> onTakeOff()
    }
}
