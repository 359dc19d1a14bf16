/*
 * Decides whether the user is still logged in and publishes that answer through loggedIn.
 * checkSession runs on the IO scope and first reads a stored login flag. It skips the identity
 * session check only when that flag is false and the identity repository reports no sign-in.
 * onCleared cancels the running check and then the shared scopes.
 */
package com.dorsalix.icarus.ui_devices

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import timber.log.Timber

class StartViewModel(
    private val identityRepository: IdentityRepository,
    internal val networkConnectivityManager: NetworkConnectivityManager,
    internal val dataStoreRepository: DataStoreRepository
) : BaseViewModel() {

    /**
     * Held so that onCleared can cancel a check that is still running.
     */
    private var checkSessionJob: Job? = null

    val loggedIn: SingleLiveEvent<Boolean> = SingleLiveEvent()

    fun checkSession() {
        // A failure anywhere in the check posts false only while the network is up, so a failure
        // while offline posts nothing.
        checkSessionJob = ioCoroutineScope
            .launch(CoroutineExceptionHandler { _, _ ->
                if (networkConnectivityManager.isNetworkAvailable()) {
                    loggedIn.postValue(false)
                }
            }) {

                // Reads the stored login flag; a failed read leaves it null.
                val loginSessionPresent = supervisorScope {

                    var result: Boolean? = null
                    // The supervisor scope and the empty handler keep a failed read from
                    // cancelling the outer job.
                    this.launch(CoroutineExceptionHandler { _, _ -> })
                    {
                        result = dataStoreRepository.getBoolean("login_session_present")
                    }.join()
                    result
                }

                // A null flag from a failed read is not false, so it falls through to the identity
                // session check.
                if (loginSessionPresent == false && !identityRepository.isSignedIn() && !identityRepository.isJustSignedIn()) {

                    Timber.tag(TAG).i("Start session check: no login session present")

                    loggedIn.postValue(false)

                } else {

                    val isSignedIn = identityRepository.checkSession()
                    Timber.tag(TAG).i("Start session check: is signed in = $isSignedIn")
                    loggedIn.postValue(isSignedIn)
                }
            }
    }

    override fun onCleared() {
        checkSessionJob.cancelCoroutine()
        checkSessionJob = null
        cancelScopes()
        super.onCleared()
    }

    companion object {
        val TAG: String = StartViewModel::class.java.simpleName
    }
}
