/*
 * A private Unit-collector extension that accepts a throwable and ignores it.
 */
package com.dorsalix.icarus.sdk_dji_v5_impl

import kotlinx.coroutines.flow.FlowCollector

private suspend fun FlowCollector<Unit>.catchUpdateASLAltitude(e: Throwable) {
}
