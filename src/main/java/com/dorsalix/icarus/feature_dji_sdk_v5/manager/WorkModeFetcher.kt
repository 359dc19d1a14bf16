/*
 * Reads the work mode through impl and writes it into the result cell that the launcher shares
 * with its caller.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.jvm.internal.Ref

class WorkModeFetcher(
    private val result: Ref.ObjectRef<Any?>,
    private val impl: MegaphoneContractV5Impl
) {
    suspend fun run() {
        val workMode = impl.getWorkMode()
        // A failed Result stores null, so callers cannot tell a failure from a successful null
        // value.
        result.element = if (workMode.isFailure) null else workMode.getOrNull()
    }
}
