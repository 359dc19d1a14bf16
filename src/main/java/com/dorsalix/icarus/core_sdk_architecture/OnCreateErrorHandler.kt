/*
 * Empty error hook on a Boolean flow collector: it emits nothing and ignores throwable.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.FlowCollector

suspend fun FlowCollector<Boolean>.onCreateErrorHandler(throwable: Throwable) {
}
