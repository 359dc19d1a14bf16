package com.dorsalix.icarus.ui_map.street_map

import kotlinx.coroutines.flow.FlowCollector

/**
 * Its invoke matches a catch handler's shape and discards the error.
 */
private class AutoflyStreetMapCatchStrings {

    /**
     * Ignores any error of the [String] list flow and emits nothing.
     */
    suspend operator fun FlowCollector<List<String>>.invoke(e: Throwable) {
    }
}
