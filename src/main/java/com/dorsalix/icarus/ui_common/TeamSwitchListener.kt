package com.dorsalix.icarus.ui_common

/**
 * As a fun interface it can be assigned from a Kotlin lambda.
 */
fun interface TeamSwitchListener {
    fun onTeamClick()
}
