package com.dorsalix.icarus.ui_common

import com.dorsalix.icarus.core_models.local.FetchingStatus

/**
 * A fixed name for each status type. Because the when has no else, a new FetchingStatus subtype
 * will not compile until it is added here.
 */
internal val FetchingStatus.identifier: String
    get() = when (this) {
        is FetchingStatus.Session -> "Session"
        is FetchingStatus.User -> "User"
        is FetchingStatus.Teams -> "Teams"
        is FetchingStatus.Company -> "Company"
        is FetchingStatus.Devices -> "Devices"
        is FetchingStatus.Missions -> "Missions"
        is FetchingStatus.FlightTasks -> "FlightTasks"
        is FetchingStatus.Jobs -> "Jobs"
    }
