/*
 * Enumerates the four outcomes, successes and errors, of starting or stopping a flight path.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_path

enum class FlightPathEvent{
    STARTED,
    STOPPED,
    START_ERROR,
    STOP_ERROR;
}
