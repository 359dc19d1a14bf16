/*
 * Runs a two-step password reset: resetPassword asks the identity repository to start a reset, and
 * the result it returns decides whether validate checks an email or a code and new password. Every
 * state change is mirrored into stateFlow, while field errors live in three separate flows that
 * validate fills and the clear functions reset. resetPassword and confirmReset do no checks of
 * their own, so callers run validate first.
 */
package com.dorsalix.icarus.login_flow.view_models

import android.app.Application
import android.text.TextUtils
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.StringUtils
import com.dorsalix.icarus.core_models.local.ResetPasswordNextStep
import com.dorsalix.icarus.core_models.local.ResetPasswordResult
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.view_models.R
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class ForgotPasswordViewModel(
    private val context: Application,
    private val identityRepository: IdentityRepository
): BaseViewModel() {
    /**
     * The state is replaced whole via copy, and the private setter pushes each new value into
     * _stateFlow, where tryEmit always succeeds.
     */
    var state: ResetState = ResetState()
        private set(value) {
            field = value
            _stateFlow.tryEmit(value)
        }
    /**
     * Seeded from the initial value, which is written to the backing field without calling the
     * setter, so the setter never runs before this flow exists.
     */
    private val _stateFlow = MutableStateFlow(state)
    val stateFlow: StateFlow<ResetState> = _stateFlow.asStateFlow()

    /**
     * Gets a value only at the end of a successful confirmReset.
     */
    val resetSuccessEvent = SingleLiveEvent<Unit>()

    private val _passwordError = MutableStateFlow<PasswordValidationError?>(null)
    val passwordError = _passwordError.asStateFlow()

    private val _verificationCodeError = MutableStateFlow<String?>(null)
    val verificationCodeError = _verificationCodeError.asStateFlow()

    private val _emailError = MutableStateFlow<String?>(null)
    val emailError = _emailError.asStateFlow()

    fun validate(
        email: String?,
        verificationCode : String?,
        newPassword: String?,
        newPasswordConfirm: String?
    ): Boolean {
        // The stage comes from the last reset result, and in the confirm stage the email is not
        // checked at all.
        if(state.isConfirmStage()) {
            if (TextUtils.isEmpty(verificationCode)) {
                _verificationCodeError.tryEmit(context.getString(R.string.error_empty))
                return false
            }
            // The rules run in order and only the first failure is reported: "abcdefgh" stops at
            // NO_UPPERCASE and "Abcdefg1" at NO_SPECIAL_CHAR, where any non-letter, non-digit
            // character counts.
            return if (newPassword.isNullOrBlank()
                || newPassword.length < 8
            ) {
                _passwordError.tryEmit(PasswordValidationError.SHORT)
                false
            } else if (!newPassword.any(Char::isLowerCase)) {
                _passwordError.tryEmit(PasswordValidationError.NO_LOWERCASE)
                false
            } else if (!newPassword.any(Char::isUpperCase)) {
                _passwordError.tryEmit(PasswordValidationError.NO_UPPERCASE)
                false
            } else if (!newPassword.any(Char::isDigit)) {
                _passwordError.tryEmit(PasswordValidationError.NO_NUMBER)
                false
            } else if (!newPassword.any { !it.isLetterOrDigit() }) {
                _passwordError.tryEmit(PasswordValidationError.NO_SPECIAL_CHAR)
                false
            } else if(newPassword != newPasswordConfirm) {
                _passwordError.tryEmit(PasswordValidationError.NOT_MATCHING)
                false
            } else {
                clearErrors()
                true
            }
        } else {
            // Reached before any reset result exists, or when its next step is not code
            // confirmation.
            if (TextUtils.isEmpty(email)) {
                _emailError.tryEmit(context.getString(R.string.error_empty))
                return false
            } else if (!StringUtils.isValidEmail(email)) {
                _emailError.tryEmit(context.getString(R.string.error_email_not_valid))
                return false
            }
        }
        // A pass clears all three error flows, including those for fields this stage did not
        // check.
        clearErrors()
        return true
    }

    private fun clearErrors() {
        clearEmailError()
        clearVerificationCodeError()
        clearPasswordError()
    }

    fun clearEmailError() {
        _emailError.tryEmit(null)
    }

    fun clearVerificationCodeError() {
        _verificationCodeError.tryEmit(null)
    }

    fun clearPasswordError() {
        _passwordError.tryEmit(null)
    }

    fun resetPassword(username: String) {
        // A failure becomes a state error built from the throwable's message or a generic string,
        // and any earlier result stays in place.
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                state = state.copy(
                    isLoading = false,
                    error = Throwable(throwable.localizedMessage ?: context.getString(R.string.error_happened))
                )
            }
        ) {
            state = state.copy(isLoading = true, error = null)
            // Its nextStep becomes what isConfirmStage reports on the next validate call.
            val result = identityRepository.resetPassword(
                username = username,
            )
            state = state.copy(
                isLoading = false, error = null, result = result
            )
        }
    }

    fun confirmReset(username: String, newPassword: String, verificationCode: String) {
        ioCoroutineScope.launch(
            CoroutineExceptionHandler { _, throwable ->
                state = state.copy(
                    isLoading = false,
                    error = throwable
                )
            }
        ) {
            state = state.copy(isLoading = true, error = null)
            identityRepository.confirmResetPassword(
                username = username,
                newPassword = newPassword,
                confirmationCode = verificationCode
            )
            // The repository call gives back no result here, so a finished reset is built locally.
            state = state.copy(
                isLoading = false,
                error = null,
                result = ResetPasswordResult(
                    isReset = true,
                    nextStep = ResetPasswordNextStep.DONE
                )
            )
            // Sent only after state already shows DONE.
            resetSuccessEvent.postValue(Unit)
        }
    }
}
