/*
 * Declares two no-argument callbacks, for route reversal and mission config editing.
 */
package com.dorsalix.icarus.ui_missions.models

interface SettingsSumUpListener {
    fun onReverseClick()
    fun onEditMissionConfigClick()
}
