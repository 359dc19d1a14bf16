/*
 * Puts executeStatusRequest's result in the ref; a throw leaves the ref unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

suspend fun AutostartExecutor.requestSkychargeStatus(result: Ref.ObjectRef<Any?>) {
    result.element = executeStatusRequest()
}
