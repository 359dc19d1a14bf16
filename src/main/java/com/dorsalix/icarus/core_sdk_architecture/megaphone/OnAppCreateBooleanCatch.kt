package com.dorsalix.icarus.core_sdk_architecture.megaphone

import kotlinx.coroutines.flow.FlowCollector

// Ignores errors from the flow.
internal suspend fun FlowCollector<Boolean>.onAppCreateBooleanCatch(e: Throwable) {
}
