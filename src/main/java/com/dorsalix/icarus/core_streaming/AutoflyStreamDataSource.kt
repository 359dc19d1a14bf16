/*
 * Reports whether the drone is connected, both as a one-off check and as a Flow.
 */
package com.dorsalix.icarus.core_streaming

import kotlinx.coroutines.flow.Flow

interface AutoflyStreamDataSource {
    fun isDroneConnected(): Boolean
    fun isDroneConnectedFlow(): Flow<Boolean>
}
