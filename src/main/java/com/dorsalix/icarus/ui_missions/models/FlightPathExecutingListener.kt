package com.dorsalix.icarus.ui_missions.models

import com.dorsalix.icarus.core_models.rest.UserTaskStatus

/**
 * FlightPathExecutingListener:
 * This interface serves as a listener for interactions within the mission execution screen.
 * It defines actions that the user can perform, such as confirming the stop of a flight path,
 * allowing for custom handling of these events in the implementing class.
 */
interface FlightPathExecutingListener {
    // Called when the user confirms stopping the flight path with a specific status
    fun onStopConfirmedClick(selectedStatus: UserTaskStatus)
}
