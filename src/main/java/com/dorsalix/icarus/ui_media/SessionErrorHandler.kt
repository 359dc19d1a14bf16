package com.dorsalix.icarus.ui_media

import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflySession
import kotlinx.coroutines.flow.FlowCollector

class SessionErrorHandler {
    // Errors from the session flow are ignored.
    suspend operator fun invoke(collector: FlowCollector<AutoflySession>, e: Throwable) {

    }
}
