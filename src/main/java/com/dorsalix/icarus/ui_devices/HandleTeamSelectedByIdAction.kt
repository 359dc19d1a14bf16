/*
 * Adapts the fragment's handleTeamSelectedById into a (String) -> Unit value, passing the team id
 * unchanged.
 */
package com.dorsalix.icarus.ui_devices

private class HandleTeamSelectedByIdAction(private val receiver: DevicesFragment) : (String) -> Unit {
    override fun invoke(teamId: String) {
        receiver.handleTeamSelectedById(teamId)
    }
}
