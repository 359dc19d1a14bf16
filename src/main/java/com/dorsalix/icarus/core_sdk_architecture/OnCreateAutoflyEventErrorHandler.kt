/*
 * Fits the action signature of Flow.catch for AutoflyEvent flows; the empty body neither emits nor
 * rethrows, so the caught error ends the flow quietly.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlinx.coroutines.flow.FlowCollector

internal class OnCreateAutoflyEventErrorHandler : suspend (FlowCollector<AutoflyEvent>, Throwable) -> Unit {
    override suspend fun invoke(
        collector: FlowCollector<AutoflyEvent>,
        exception: Throwable
    ) { }
}
