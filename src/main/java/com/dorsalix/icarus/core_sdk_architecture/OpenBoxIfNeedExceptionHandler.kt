package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.SkychargeExecuteResult
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler

// Reports a failed land request when the launched coroutine throws.
internal fun openBoxIfNeedExceptionHandler(
    result: Ref.ObjectRef<SkychargeExecuteResult?>,
): CoroutineExceptionHandler = CoroutineExceptionHandler { _, _ ->
    result.element = SkychargeExecuteResult.FAILED
}
