/*
 * Loads the cached device and user, then the team for the user's active team id, into Ref boxes
 * that the caller owns and reads afterwards.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_common.extensions.cachedDevice
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_models.rest.User
import kotlin.jvm.internal.Ref

class GetFlightInfoLoader(
    private val inspector: AutoflyFlightInspector,
    private val device: Ref.ObjectRef<Any?>,
    private val user: Ref.ObjectRef<Any?>,
    private val team: Ref.ObjectRef<Any?>
) {

    /**
     * If a call throws partway through, the boxes written before it keep their new values and the
     * later boxes keep their old ones.
     */
    suspend fun load() {
        device.element = inspector.dataStoreRepository.cachedDevice()
        user.element = inspector.dataStoreRepository.cachedUser()

        // A null user or a null team id still reaches getTeamById, as null.
        val activeTeam = (user.element as User?)?.activeTeamAndCompany?.teamId
        team.element = inspector.teamsManager.getTeamById(activeTeam)
    }
}
