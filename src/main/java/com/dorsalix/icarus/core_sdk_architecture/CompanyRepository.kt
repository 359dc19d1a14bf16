/*
 * Keeps the signed-in user's company, its fetch status and a share link for the public watch page
 * built from the company. Each property setter mirrors the new value into a read-only StateFlow,
 * so collectors see every assignment. loadCachedCompany fills this state from the data store, then
 * loadCompanySuspend refreshes it from the API, persists the result and turns auto-connect on.
 * Each store or network step runs in a launched child of supervisorScope with its own exception
 * handler and is joined, so the handler absorbs a failure instead of passing it to the caller.
 * onSignedOut resets both the state and the persisted values.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.google.gson.Gson
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedCompany
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.local.companyError
import com.dorsalix.icarus.core_models.local.companyLoading
import com.dorsalix.icarus.core_models.local.companySuccess
import com.dorsalix.icarus.core_models.rest.Company
import com.dorsalix.icarus.core_network.ApiInterface
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import org.koin.java.KoinJavaComponent

class CompanyRepository(
    private val dataStoreRepository: DataStoreRepository,
    private val eventsManager: AutoflyEventsManager
) {

    /**
     * Resolved from Koin on every access rather than held, so each call uses whatever instance
     * Koin provides at that moment.
     */
    private val apiInterface: ApiInterface get() = KoinJavaComponent.get(ApiInterface::class.java)

    /* Company */

    var company: Company? = null
        set(value) {
            field = value
            _companyFlow.tryEmit(value)
        }

    private val _companyFlow: MutableStateFlow<Company?> = MutableStateFlow(company)
    val companyFlow: StateFlow<Company?> = _companyFlow.asStateFlow()

    /* Company data fetching status */

    var dataStatus = CacheDataStatus.NOT_CACHED
        private set(value) {
            field = value
            _dataStatusFlow.tryEmit(value)
        }

    private val _dataStatusFlow: MutableStateFlow<CacheDataStatus> = MutableStateFlow(dataStatus)
    val dataStatusFlow: StateFlow<CacheDataStatus> = _dataStatusFlow.asStateFlow()

    /* WatchPage share link*/

    var shareWatchPageLink: String? = null
        private set(value) {
            field = value
            _shareWatchPageLinkFlow.tryEmit(value)
        }

    private val _shareWatchPageLinkFlow: MutableStateFlow<String?> = MutableStateFlow(null)
    val shareWatchPageLinkFlow: StateFlow<String?> = _shareWatchPageLinkFlow.asStateFlow()

    /* Life-cycle */

    suspend fun onSignedOut() {
        company = null
        dataStatus = CacheDataStatus.NOT_CACHED
        shareWatchPageLink = null
        saveCompany(company = null)
        updateAutoConnectSetting(autoConnectedChecked = false)
    }

    /* Fetching Company info */

    suspend fun loadCompanySuspend(force: Boolean = false) {
        supervisorScope {
            // Any exception thrown in the block ends up here: the status becomes
            // CACHED_FETCHING_ERROR, the link is cleared and companyError is sent, while company
            // keeps its previous value.
            launch(CoroutineExceptionHandler { _, _ ->
                dataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
                shareWatchPageLink = null
                eventsManager.provideEvent(companyError)
            }) {
                // A fetch is skipped only after an earlier one succeeded; passing force=true
                // always refetches.
                if (dataStatus == CacheDataStatus.CACHED_FETCHING_SUCCEED && !force) {
                    _companyFlow.tryEmit(company)
                    return@launch
                }

                dataStatus = CacheDataStatus.CACHED_AND_FETCHING
                eventsManager.provideEvent(companyLoading)

                val fetchedCompany = apiInterface.getCompany()
                // Success is recorded before the null check below, so a null response still ends
                // as CACHED_FETCHING_SUCCEED.
                dataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
                eventsManager.provideEvent(companySuccess)

                // For example, a slug "acme" with the public watch page enabled gives
                // SHARE_WATCHPAGE_URL + "acme"; a null slug or a disabled page gives null.
                shareWatchPageLink = if (fetchedCompany?.slug != null && fetchedCompany?.isPublicWatchPageEnabled == true) {
                    CoreConfig.SHARE_WATCHPAGE_URL + fetchedCompany!!.slug
                } else {
                    null
                }

                // A null response stops here, so the stored company, the company property and the
                // auto-connect setting stay as they were.
                fetchedCompany ?: return@launch

                saveCompany(fetchedCompany)
                company = fetchedCompany

                updateAutoConnectSetting(autoConnectedChecked = true)
            }.join()
        }
    }

    suspend fun loadCachedCompany() {
        supervisorScope {
            // Failures are swallowed, leaving whatever was assigned before the exception.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                company = dataStoreRepository.cachedCompany()
                // Cached data is never marked as succeeded, so the next loadCompanySuspend call
                // always fetches.
                dataStatus = CacheDataStatus.CACHED_AND_FETCHING

                shareWatchPageLink = if (company?.slug != null && company?.isPublicWatchPageEnabled == true) {
                    CoreConfig.SHARE_WATCHPAGE_URL + company?.slug
                } else {
                    null
                }
            }.join()
        }
    }

    /* Saving to the data store */

    private suspend fun saveCompany(company: Company?) {
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                // The company is stored as Gson JSON under "current_company", and null is passed
                // through unchanged when signing out.
                dataStoreRepository.setString("current_company", company?.let { Gson().toJson(it) })
            }.join()
        }
    }

    private suspend fun updateAutoConnectSetting(autoConnectedChecked: Boolean) {
        supervisorScope {
            launch(CoroutineExceptionHandler { _, _ -> }) {
                dataStoreRepository.setBoolean("is_auto_connect_checked", autoConnectedChecked)
            }.join()
        }
    }
}
