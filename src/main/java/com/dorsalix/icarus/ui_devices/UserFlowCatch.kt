package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_models.rest.User
import kotlinx.coroutines.flow.FlowCollector

// Errors from the flow are swallowed
internal suspend fun FlowCollector<User?>.userFlowCatch(e: Throwable) {
}
