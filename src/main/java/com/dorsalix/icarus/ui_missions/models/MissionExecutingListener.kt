/*
 * Declares pause/resume, restart-from-index and stop-confirmation callbacks for a running mission.
 */
package com.dorsalix.icarus.ui_missions.models

interface MissionExecutingListener {
    fun onPauseOrResumeClick()
    fun onRestartFrom(index: Int)
    fun onStopConfirmedClick()
}
