/*
 * Takes a stream-type flow error and neither emits a value nor rethrows the error.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.dorsalix.icarus.core_models.local.StreamType
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<StreamType?>.handleStreamTypeError(error: Throwable) {
    // errors end the collection silently
}
