/*
 * Reads the auto-play setting through impl and writes it into the result cell that the launcher
 * shares with its caller.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlin.jvm.internal.Ref

class AutoPlayFetcher(
    private val result: Ref.ObjectRef<Any?>,
    private val impl: MegaphoneContractV5Impl
) {
    suspend fun run() {
        val autoPlay = impl.getAutoPlay()
        // A failed Result stores null, so callers cannot tell a failure from a successful null
        // value.
        result.element = if (autoPlay.isFailure) null else autoPlay.getOrNull()
    }
}
