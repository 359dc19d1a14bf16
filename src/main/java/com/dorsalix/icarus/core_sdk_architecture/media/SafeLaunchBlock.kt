/*
 * Resolves the blade inspection target for one file in a launched coroutine with an empty
 * exception handler, waits for it to finish, and stores the outcome in the shared result
 * reference.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_sdk_architecture.mission.history.BladeInspectionResolver
import com.dorsalix.icarus.core_sdk_architecture.mission.history.BladeInspectionTarget
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Safely resolves blade inspection, ignoring failures. */
private class SafeLaunchBlock(
    private val result: Ref.ObjectRef<BladeInspectionTarget?>,
    private val resolver: BladeInspectionResolver,
    private val file: File,
) {
    suspend fun launchAndJoin(scope: CoroutineScope) {
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // The assignment happens only if resolve returns normally; if it throws, result keeps
            // whatever value it held before.
            result.element = resolver.resolve(file)
        }.join()
    }
}
