package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.MetadataSyncState
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** Runs the lookup in a child job and waits for it; a failure leaves the result unset. */
internal suspend fun CoroutineScope.launchUserSyncState(
    result: Ref.ObjectRef<MetadataSyncState?>,
    manager: AutoflyMediaMetadataSyncManager
) {
    // join waits for the lookup to finish, so result holds its final value before this function
    // returns.
    launch(CoroutineExceptionHandler { _, _ -> }) {
        findUserSyncState(result, manager)
    }.join()
}
