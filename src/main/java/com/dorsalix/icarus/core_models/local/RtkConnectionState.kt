/*
 * Five RTK connection states, from not open through converging to connected, plus an error state.
 */
package com.dorsalix.icarus.core_models.local

enum class RtkConnectionState {
    NOT_OPEN,
    NOT_CONNECT,
    CONVERGING,
    CONNECTED,
    ERROR
}
