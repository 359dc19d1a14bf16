package com.dorsalix.icarus.ui_devices

import kotlinx.coroutines.flow.FlowCollector

// Errors from the flow are swallowed
internal suspend fun FlowCollector<List<String>>.registerSdkCatch(e: Throwable) {
}
