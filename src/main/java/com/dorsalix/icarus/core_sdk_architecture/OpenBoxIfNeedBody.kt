/*
 * Stores the land request's outcome in the shared slot, which the caller reads after join.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import kotlin.jvm.internal.Ref

internal suspend fun AutostartExecutor.openBoxIfNeedBody(
    result: Ref.ObjectRef<SkychargeExecuteResult?>,
) {
    // If this throws, openBoxIfNeedExceptionHandler stores FAILED instead.
    result.element = executeLandRequest()
}
