/*
 * Validates sign-in input, then sends it to the identity repository either as a password sign-in
 * or as a confirmation code, depending on whether the stored response asks for a confirm step.
 * Every assignment to state is pushed to stateFlow through its setter, so loading, error and
 * response change together. Field errors live in three separate flows and are cleared only when
 * validation passes.
 */
package com.dorsalix.icarus.login_flow.view_models

import android.app.Application
import android.text.TextUtils
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.StringUtils
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.SignInNextStep
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.view_models.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class SignInViewModel(
    private val context: Application,
    private val identityRepository: IdentityRepository,
    private val dataStoreRepository: DataStoreRepository
) : BaseViewModel() {

    var state = SignInState()
        /**
         * Only assignments after construction run this setter; the initializer sets the field
         * directly, so _stateFlow, declared later, is not touched during construction.
         */
        private set(value) {
            field = value
            _stateFlow.tryEmit(value)
        }

    private val _stateFlow = MutableStateFlow(state)
    val stateFlow: StateFlow<SignInState> = _stateFlow.asStateFlow()

    private val _emailError = MutableStateFlow<String?>(null)
    val emailError = _emailError.asStateFlow()

    private val _passwordError = MutableStateFlow<String?>(null)
    val passwordError = _passwordError.asStateFlow()

    private val _codeError = MutableStateFlow<String?>(null)
    val codeError = _codeError.asStateFlow()

    private fun validate(
        email: String,
        password: String,
        code: String
    ): Boolean {
        // Checks stop at the first failure, so an empty email with a filled password sets only
        // emailError and leaves any older passwordError unchanged.
        if (state.isConfirmStage()) {
            if (TextUtils.isEmpty(code)) {
                _codeError.tryEmit(context.getString(R.string.error_empty))
                return false
            }
        } else {
            if (TextUtils.isEmpty(email)) {
                _emailError.tryEmit(context.getString(R.string.error_empty))
                return false
            } else if (!StringUtils.isValidEmail(email)) {
                _emailError.tryEmit(context.getString(R.string.error_email_not_valid))
                return false
            } else if (TextUtils.isEmpty(password)) {
                _passwordError.tryEmit(context.getString(R.string.error_empty))
                return false
            }
        }
        // Errors are cleared only here, after every check for the current stage has passed.
        clearErrors()
        return true
    }

    fun onSignInNavigated() {
        // Dropping the response also ends the confirm stage, since isConfirmStage reads it.
        state = state.copy(signInResponse = null)
    }

    fun clearErrors() {
        _emailError.tryEmit(null)
        _passwordError.tryEmit(null)
        _codeError.tryEmit(null)
    }

    fun signInWithCachedData() {
        // runBlocking reads both values synchronously on the calling thread; sign-in is tried only
        // when both keys hold a value.
        val email = runBlocking { dataStoreRepository.getString("username") }
        val password = runBlocking { dataStoreRepository.getString("password") }
        if (email != null && password != null) {
            signIn(email, password)
        }
    }

    fun onSignInClick(
        username: String,
        password: String,
        code: String
    ) {
        if (!validate(username, password, code)) return
        if (state.isConfirmStage()) {
            confirmSignIn(code, username, password)
        } else {
            signIn(username, password)
        }
    }

    fun onSignOutClick() {
        // The empty handler discards any failure from signOut.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            identityRepository.signOut()
        }
    }

    fun signIn(username: String, password: String) {
        // An exception also clears the response, which returns the screen to the email and
        // password stage.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, exception ->
            state = state.copy(isLoading = false, error = exception.message, signInResponse = null)
        }) {
            // While loading, a previous error response is dropped, but any other response, such as
            // a pending confirm step, is kept until the new result arrives.
            val signInResponse = state.signInResponse
            state = state.copy(
                isLoading = true,
                error = null,
                signInResponse = if (signInResponse?.isError == true) null else state.signInResponse
            )
            val identityResponse = identityRepository.signIn(username, password)
            when {
                identityResponse.isSignedIn && identityResponse.nextStep == SignInNextStep.DONE -> {
                    state = state.copy(isLoading = false, error = null, signInResponse = identityResponse)
                }

                // The user is not signed in yet; storing this response makes the next click go to
                // confirmSignIn.
                identityResponse.isNextStepConfirm -> {
                    state = state.copy(isLoading = false, error = null, signInResponse = identityResponse)
                }
                else -> {
                    // Any other outcome keeps the response and exposes its message, which may be
                    // null.
                    state = state.copy(isLoading = false, error = identityResponse.message, signInResponse = identityResponse)
                }
            }
        }
    }

    private fun confirmSignIn(code: String, username: String, password: String) {
        // Unlike signIn, a failure keeps the current response, so the user stays in the confirm
        // stage and can retry the code.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, exception ->
            state = state.copy(isLoading = false, error = exception.message, signInResponse = state.signInResponse)
        }) {
            val signInResponse = state.signInResponse
            state = state.copy(
                isLoading = true,
                error = null,
                signInResponse = if (signInResponse?.isError == true) null else state.signInResponse
            )
            val identityResponse = identityRepository.confirmSignIn(code, username, password)
            when {
                identityResponse.isSignedIn && identityResponse.nextStep == SignInNextStep.DONE -> {
                    state = state.copy(isLoading = false, error = null, signInResponse = identityResponse)
                }

                // Any step other than DONE, including another confirm step, shows the response's
                // own message.
                identityResponse.nextStep != SignInNextStep.DONE -> {
                    state = state.copy(isLoading = false, error = identityResponse.message, signInResponse = identityResponse)
                }

                else -> {
                    // Reached only when nextStep is DONE but isSignedIn is false; a generic string
                    // fills in when there is no message.
                    val error = identityResponse.message ?: context.getString(R.string.error_signing_in)
                    state = state.copy(isLoading = false, error = error, signInResponse = identityResponse)
                }
            }
        }
    }
}
