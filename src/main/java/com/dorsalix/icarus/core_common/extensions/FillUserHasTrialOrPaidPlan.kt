/*
 * Puts whether the cached user has a trial or paid plan into the holder, false when the user or
 * the flag is null.
 */
package com.dorsalix.icarus.core_common.extensions

import com.dorsalix.icarus.core_datastore.DataStoreRepository
import kotlin.jvm.internal.Ref

suspend fun fillUserHasTrialOrPaidPlan(
    result: Ref.ObjectRef<Boolean>,
    repository: DataStoreRepository
) {
    result.element = repository.cachedUser()?.hasTrialOrPaidPlan ?: false
}
