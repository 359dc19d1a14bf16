/*
 * Binds a key to one camera index so each invoke() pulls that key's current value later, with a
 * possibly null value inside the Result.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.sdk_dji_v5_impl.util.pullCamera

import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.value.common.ComponentIndexType

internal class PullCameraKeyCall<T>(
    private val key: DJIKeyInfo<T>,
    private val camera: ComponentIndexType,
) {
    // Uses the default pull timeout.
    suspend operator fun invoke(): Result<T?> =
        key.pullCamera(camera)
}
