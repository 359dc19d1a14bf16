/*
 * Writes true when the altitude is at least 1.0; a missing location counts as 0.0 and gives false.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlin.jvm.internal.Ref

suspend fun AutostartExecutor.checkAboveBox(result: Ref.ObjectRef<Any?>) {
    result.element = (djiManager.aircraftLocation3D?.altitude ?: 0.0f) >= 1.0f
}
