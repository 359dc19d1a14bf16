package com.dorsalix.icarus.core_models.local

/**
 * Events without a payload are single shared instances. Those carrying counts or team ids are
 * functions that build a new event on each call.
 */
val SessionLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Session(DataFetchStatus.LOADING))
val SessionSuccess = AutoflyEvent.FetchingStatusChange(FetchingStatus.Session(DataFetchStatus.SUCCESS))
val UserLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.User(DataFetchStatus.LOADING))
/**
 * Carries both the cached and the fetched team id; either may be null.
 */
fun UserSuccess(cachedTeamId: String?, fetchedTeamId: String?) =
    AutoflyEvent.FetchingStatusChange(
        FetchingStatus.User(
            DataFetchStatus.SUCCESS,
            cachedTeamId,
            fetchedTeamId
        )
    )

val UserError = AutoflyEvent.FetchingStatusChange(FetchingStatus.User(DataFetchStatus.ERROR))
val TeamsLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.LOADING))
val TeamsError = AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.ERROR))
fun TeamsSuccess(count: Int?) =
    AutoflyEvent.FetchingStatusChange(FetchingStatus.Teams(DataFetchStatus.SUCCESS, count))

val CompanyLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.LOADING))
val CompanyError = AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.ERROR))
val CompanySuccess = AutoflyEvent.FetchingStatusChange(FetchingStatus.Company(DataFetchStatus.SUCCESS))
val DevicesLoading = AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.LOADING))
val DevicesError = AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.ERROR))
fun DevicesSuccess(count: Int?) = AutoflyEvent.FetchingStatusChange(FetchingStatus.Devices(DataFetchStatus.SUCCESS, count))
