package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import kotlinx.coroutines.flow.FlowCollector

// Errors from the listening flow are swallowed without emitting anything.
suspend fun FlowCollector<Boolean>.handleListeningError(e: Throwable) {
}
