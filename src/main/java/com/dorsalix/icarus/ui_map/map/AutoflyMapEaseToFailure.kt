package com.dorsalix.icarus.ui_map.map

import com.dorsalix.icarus.ui_map.models.EaseToModel
import kotlinx.coroutines.flow.FlowCollector

// Errors from the ease-to flow are swallowed.
internal fun FlowCollector<EaseToModel>.onEaseToFailure(cause: Throwable) {

}
