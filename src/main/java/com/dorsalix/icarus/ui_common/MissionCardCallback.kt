/*
 * Declares the actions a mission card reports to its host.
 */
package com.dorsalix.icarus.ui_common

interface MissionCardCallback {
    fun onOpenMissionView()
    fun onFavoriteMissionSelected(id: String)
    fun onCancel()
    fun onConfirm()
    fun onInteraction()
}
