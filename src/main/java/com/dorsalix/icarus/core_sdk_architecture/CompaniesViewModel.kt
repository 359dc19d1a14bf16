/*
 * Keeps the current company loaded while a lifecycle owner is alive. Storage and fetching go to
 * the company repository, whose company and share-link values and flows it exposes. On ON_CREATE
 * it starts three collectors. Network or sign-in changes, throttled to 500 ms, first fill the
 * company from cache and then try a network load. Sign-out clears the repository, and a switch to
 * a team of another company forces a reload. ON_DESTROY or onCleared clears the company and calls
 * cancelScopes.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach

class CompaniesViewModel internal constructor(
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val identityRepository: IdentityRepository,
    internal val companyRepository: CompanyRepository,
    private val eventsManager: AutoflyEventsManager,
) : BaseViewModel() {

    /**
     * Holds at most one network load; each new load cancels the previous one first.
     */
    private var loadingJob: Job? = null

    /**
     * Only create and destroy events act; other lifecycle events are ignored.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {
                    /* nothing */
                }
            }
        }
    }

    val company: Company?
        get() = companyRepository.company

    val companyFlow: StateFlow<Company?> = companyRepository.companyFlow

    val shareWatchPageLink: String?
        get() = companyRepository.shareWatchPageLink

    val shareWatchPageLinkFlow: Flow<String?> = companyRepository.shareWatchPageLinkFlow

    private fun onCreate() {
        merge(networkConnectivityManager.isNetworkAvailableFlow, identityRepository.isSignedInFlow())
            .throttleLatest(500L)
            .onEach {
                // Suspends until the cache read ends, so the load check below sees any cached
                // company and its data status.
                loadCachedCompanyIfNeed()
                loadCompanyIfNeed()
            }
            .catch { }
            .launchIn(defaultCoroutineScope)

        identityRepository.signOutEvent
            .onEach {
                companyRepository.onSignedOut()
            }
            .catch { }
            .launchIn(ioCoroutineScope)

        eventsManager.eventFlow
            .onEach { event ->
                if (event is AutoflyEvent.TeamChanged && company != null) {
                    // Runs only when a company is already loaded; a team without a company id, or
                    // with the current company's id, causes no reload.
                    val newTeamCompanyId = event.newTeam?.companyId ?: return@onEach
                    if (newTeamCompanyId == company?.id) return@onEach

                    loadCompanyIfNeed(true)
                }
            }.catch { }
            .launchIn(defaultCoroutineScope)
    }

    private fun onDestroy() {
        companyRepository.company = null
        cancelScopes()
    }

    override fun onCleared() {
        onDestroy()
        super.onCleared()
    }

    fun loadCompanyIfNeed(forceReload: Boolean = false) {
        // A present company whose status is CACHED_FETCHING_SUCCEED blocks every load that is not
        // forced.
        val needForCacheFetching =
            company !== null && companyRepository.dataStatus == CacheDataStatus.CACHED_FETCHING_SUCCEED
        val isFinished = loadingJob?.isActive != true
        // Because && binds tighter than ||, forceReload alone starts a load; otherwise there must
        // be no active job and no blocking cached status, and the user must be signed in with
        // network available.
        if (isFinished
            && !needForCacheFetching
            && identityRepository.isSignedIn()
            && networkConnectivityManager.isNetworkAvailable()
            || forceReload
        ) {
            cancelLoading()
            // The empty handler swallows load failures, leaving the job inactive so a later
            // trigger can retry.
            loadingJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                companyRepository.loadCompanySuspend(forceReload)
            }
        }
    }

    private suspend fun loadCachedCompanyIfNeed() {
        if (company == null) {
            // supervisorScope with an empty handler keeps a failed cache read from cancelling the
            // collector, and join waits for the read to finish.
            supervisorScope {
                val job = launch(CoroutineExceptionHandler { _, _ -> }) {
                    companyRepository.loadCachedCompany()
                }
                job.join()
            }
        }
    }

    private fun cancelLoading() {
        loadingJob?.cancelCoroutine()
        loadingJob = null
    }

}
