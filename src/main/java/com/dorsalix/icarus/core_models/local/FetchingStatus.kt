/*
 * Models the outcome of each fetch stage: every variant carries a DataFetchStatus, and some add
 * stage details such as counts or team ids. Because the interface is sealed, a when over all eight
 * variants needs no else branch.
 */
package com.dorsalix.icarus.core_models.local

sealed interface FetchingStatus {
    val dataFetchStatus: DataFetchStatus
    /**
     * Only SUCCESS counts as fetched; every other status gives false.
     */
    val isFetched: Boolean get() = dataFetchStatus == DataFetchStatus.SUCCESS

    data class Session(
        override val dataFetchStatus: DataFetchStatus,
    ) : FetchingStatus

    data class User (
        override val dataFetchStatus: DataFetchStatus,
        val cachedUserTeamId: String? = null,
        val fetchedUserTeamId: String? = null
    ) : FetchingStatus

    data class Company(
        override val dataFetchStatus: DataFetchStatus,
    ) : FetchingStatus

    data class Teams(
        override val dataFetchStatus: DataFetchStatus,
        val teamsCount: Int? = null
    ) : FetchingStatus

    data class Devices(
        override val dataFetchStatus: DataFetchStatus,
        val devicesCount: Int? = null
    ) : FetchingStatus

    /**
     * Unlike Teams and Devices, this count has no default and cannot be null.
     */
    data class Missions(
        override val dataFetchStatus: DataFetchStatus,
        val missionsCount: Int
    ) : FetchingStatus

    data class Jobs(
        override val dataFetchStatus: DataFetchStatus,
        val jobsCount: Int
    ) : FetchingStatus

    data class FlightTasks(
        override val dataFetchStatus: DataFetchStatus,
        val flightTasksCount: Int
    ) : FetchingStatus
}
