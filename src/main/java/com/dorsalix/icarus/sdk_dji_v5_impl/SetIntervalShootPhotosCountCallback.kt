/*
 * Turns an error-or-null completion into a suspended Boolean result: true when no error arrives,
 * false otherwise.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import dji.v5.common.error.IDJIError
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Completion callback used by SdkExecutorContractImplV5.setIntervalShootPhotosCount.
 */
internal class SetIntervalShootPhotosCountCallback(
    private val cont: CancellableContinuation<Boolean>,
) : (IDJIError?) -> Unit {
    override fun invoke(e: IDJIError?) {
        // The isActive check skips a continuation that was already cancelled or resumed, so a late
        // or repeated call cannot resume it twice.
        if (cont.isActive) cont.resume(e == null)
    }
}
