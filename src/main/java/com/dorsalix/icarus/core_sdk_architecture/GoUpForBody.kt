package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.VirtualStickData
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal suspend fun AutostartExecutor.goUpForBody(
    result: Ref.ObjectRef<Boolean?>,
    seconds: Int,
) {
    // With seconds = 3, about six commands go out; with seconds ≤ 0 none are sent, yet result
    // still becomes true.
    val start = System.currentTimeMillis()
    // Send an upward stick command every 500 ms until the given number of seconds has passed.
    while ((System.currentTimeMillis() - start) / 1000f < seconds) {
        movementManager.move(VirtualStickData(0, 10, 0, 0))
        delay(500L)
    }
    result.element = true
}
