/*
 * Checks the predefined fetch events and their factories. Each event's endpoint is a
 * FetchingStatus subtype, and isFetched holds for success but not for loading or error.
 * DevicesSuccess and UserSuccess carry their count and team ids into the endpoint.
 */
package com.dorsalix.icarus.core_models

import com.dorsalix.icarus.core_models.local.DataFetchStatus
import com.dorsalix.icarus.core_models.local.DevicesSuccess
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.core_models.local.UserSuccess
import com.dorsalix.icarus.core_models.local.devicesError
import com.dorsalix.icarus.core_models.local.sessionLoading
import com.dorsalix.icarus.core_models.local.sessionSuccess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The start-up fetch events: only a success counts as fetched, and counts and team ids travel
 * with their success events.
 */
class FetchingStatusTest {
    @Test
    fun onlySuccessIsFetchedAndPayloadsTravelWithTheirEvent() {
        assertTrue(sessionSuccess.endpoint is FetchingStatus.Session)
        assertTrue(sessionSuccess.endpoint.isFetched)
        assertFalse(sessionLoading.endpoint.isFetched)
        assertFalse(devicesError.endpoint.isFetched)

        // Equality with a Devices endpoint built by hand, with SUCCESS and 3, shows that the count
        // reaches the endpoint unchanged.
        assertEquals(FetchingStatus.Devices(DataFetchStatus.SUCCESS, 3), DevicesSuccess(3).endpoint)
        // The first argument becomes cachedUserTeamId and the second fetchedUserTeamId.
        val user = UserSuccess("team-a", "team-b").endpoint as FetchingStatus.User
        assertEquals("team-a", user.cachedUserTeamId)
        assertEquals("team-b", user.fetchedUserTeamId)
    }
}
