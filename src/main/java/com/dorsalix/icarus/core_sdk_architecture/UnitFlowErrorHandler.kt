/*
 * Takes a Unit collector and an error and does nothing, emitting no value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

private class UnitFlowErrorHandler {
  suspend inline operator fun invoke(collector : FlowCollector<Unit>, e : Throwable) {
    /* no-op */
  }
}
