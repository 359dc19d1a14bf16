package com.dorsalix.icarus.core_sdk_architecture.megaphone

import com.dorsalix.icarus.core_models.local.megaphone.MegaphoneState
import kotlinx.coroutines.flow.FlowCollector

// Ignores errors from the flow.
internal suspend fun FlowCollector<MegaphoneState>.onAppCreateMegaphoneStateCatch(e: Throwable) {
}
