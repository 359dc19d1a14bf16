/*
 * Declares one no-argument callback, selectImportMission, for implementers to handle.
 */
package com.dorsalix.icarus.ui_missions.models

interface MissionViewFileListener {
    fun selectImportMission()
}
