/*
 * Empty catch handler for the metric flow: it discards any upstream exception so collection ends
 * without rethrowing.
 */
package com.dorsalix.icarus.ui_missions

import kotlinx.coroutines.flow.FlowCollector

class MetricErrorHandler {
    suspend operator fun invoke(flow: FlowCollector<Boolean>, throwable: Throwable) {
        // Do nothing...
    }
}
