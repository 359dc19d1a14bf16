/*
 * Binds a key to one camera and one of its lenses, so each invoke() pulls that key's value for
 * that lens, wrapped in a Result.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import com.dorsalix.icarus.sdk_dji_v5_impl.util.pullCamera

import dji.sdk.keyvalue.key.DJIKeyInfo
import dji.sdk.keyvalue.value.common.CameraLensType
import dji.sdk.keyvalue.value.common.ComponentIndexType

internal class PullLensKeyCall<T>(private val key: DJIKeyInfo<T>, private val camera: ComponentIndexType, private val lens: CameraLensType) {
    // Uses the default pull timeout.
    suspend operator fun invoke(): Result<T?> = key.pullCamera(camera, lens)
}
