/*
 * Drives a two-stage reset form from ForgotPasswordViewModel. The click handler validates the
 * fields and calls resetPassword or confirmReset depending on the stage, while four coroutines
 * mirror the view model's flows onto the views. Editing a field clears its error, and a one-shot
 * success event shows a toast and navigates to sign-in.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import android.os.Bundle
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.showSystemUI
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.login_flow.view_models.ForgotPasswordViewModel
import com.dorsalix.icarus.login_flow.view_models.PasswordValidationError
import com.dorsalix.icarus.login_flow.view_models.strRes
import com.dorsalix.icarus.ui_login_flow.LoginFlowConfig
import com.dorsalix.icarus.ui_login_flow.R
import com.dorsalix.icarus.ui_login_flow.databinding.FragmentForgotPasswordBinding
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Asks for the email and sends a reset code (email stage), then takes the code and the new
 * password twice (confirm stage); on success it returns to sign-in.
 */
class ForgotPasswordFragment :
    BaseBindingFragment<FragmentForgotPasswordBinding>(FragmentForgotPasswordBinding::inflate) {

    private val viewModel: ForgotPasswordViewModel by viewModel()

    /**
     * These getters read the live field text on every access, so the click handler always sees the
     * current input.
     */
    private val email get() = binding.emailInput.text.toString()

    private val code get() = binding.codeInput.text.toString()

    private val newPassword get() = binding.passwordInput.text.toString()

    private val newPasswordConfirm get() = binding.passwordConfirmInput.text.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.showSystemUI(LoginFlowConfig.isAutostart)

        binding.backButton.setOnClickListener {
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // One validate call covers both stages and receives all four fields. If it fails, nothing
        // is sent. confirmReset takes the code as its last argument.
        binding.resetPassword.setOnClickListener {
            if (!viewModel.validate(email, code, newPassword, newPasswordConfirm)) return@setOnClickListener
            if (viewModel.state.isConfirmStage()) {
                viewModel.confirmReset(email, newPassword, code)
            } else {
                viewModel.resetPassword(email)
            }
        }

        // Typing clears that field's error. Both password fields clear the single password error,
        // because one flow feeds both password labels.
        binding.emailInput.doAfterTextChanged { viewModel.clearEmailError() }
        binding.codeInput.doAfterTextChanged { viewModel.clearVerificationCodeError() }
        binding.passwordInput.doAfterTextChanged { viewModel.clearPasswordError() }
        binding.passwordConfirmInput.doAfterTextChanged { viewModel.clearPasswordError() }

        // Observed on the view lifecycle, so a view that has been torn down gets no toast or
        // navigation.
        viewModel.resetSuccessEvent.observe(viewLifecycleOwner) {
            showToast(getString(R.string.login_flow_password_changed))
            findNavController().navigate(ForgotPasswordFragmentDirections.openSignIn())
        }

        initObservers()
    }

    private fun initObservers() {
        val owner = viewLifecycleOwner
        // Each flow gets its own launch because collect suspends until cancelled; a single block
        // would never reach a second collect.
        owner.lifecycleScope.launch {
            // The error flows are collected only while the view is resumed and restart on each
            // resume.
            owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.emailError.catch { }.collect {
                    // The error is shown both on the input layout and in a separate label. Null
                    // makes the label invisible but keeps its space, so the form does not shift.
                    binding.emailLayout.error = it
                    binding.emailError.text = it
                    binding.emailError.visibleElseInvisible(it != null)
                }
            }
        }
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.verificationCodeError.catch { }.collect {
                    binding.codeInputLayout.error = it
                    binding.codeError.text = it
                    binding.codeError.visibleElseInvisible(it != null)
                }
            }
        }
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.passwordError.catch { }.collect {
                    // A mismatch is shown under the confirmation field, every other rule under the
                    // new password.
                    val text = it?.let { error -> getString(error.strRes()) }
                    // For example, NOT_MATCHING clears and hides the new-password label and shows
                    // the text under the confirmation field. Any other error does the reverse, and
                    // null clears both labels.
                    val onConfirm = it == PasswordValidationError.NOT_MATCHING
                    binding.passwordError.text = if (onConfirm) null else text
                    binding.passwordError.visibleElseInvisible(text != null && !onConfirm)
                    binding.passwordConfirmError.text = if (onConfirm) text else null
                    binding.passwordConfirmError.visibleElseInvisible(onConfirm)
                }
            }
        }
        owner.lifecycleScope.launch {
            // CREATED keeps the stage and loader in step from view creation until destruction,
            // even while the view is stopped, unlike the error flows.
            owner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.stateFlow.catch { }.collect {
                    val confirmStage = it.isConfirmStage()
                    binding.resetGroup.visibleElseGone(!confirmStage)
                    binding.resetConfirmGroup.visibleElseGone(confirmStage)
                    binding.loaderLayout.visibleElseGone(it.isLoading)
                    // Disabled while loading, so a second tap cannot start another request.
                    binding.resetPassword.isEnabled = !it.isLoading
                    binding.resetPassword.setText(
                        if (confirmStage) R.string.login_flow_set_password else R.string.login_flow_reset_password
                    )
                    // Each state that carries an error shows a toast, falling back to a generic
                    // string when the message is null.
                    it.error?.let { error ->
                        showToast(error.message ?: getString(R.string.error_happened))
                    }
                }
            }
        }
    }
}
