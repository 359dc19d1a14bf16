/*
 * Takes a UserPatch collector and an error and does nothing, so no item is emitted and the error
 * is not rethrown.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent

import kotlinx.coroutines.flow.FlowCollector

private class UserPatchFlowErrorHandler {
  suspend inline operator fun invoke(collector : FlowCollector<AutoflyEvent.UserPatch>, e : Throwable) {
    /* no-op */
  }
}
