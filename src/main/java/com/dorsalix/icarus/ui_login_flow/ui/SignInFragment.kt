/*
 * Runs a sign-in screen that sends the typed email, password and confirmation code to
 * SignInViewModel and redraws itself from the view model's flows. Click handlers either call
 * view-model actions or navigate, and a shared text watcher clears errors as the user edits.
 * initObservers binds three error flows to their fields and one state flow to the whole screen.
 * The state flow switches between the credentials and confirmation groups, locks the inputs while
 * loading, and hands off to the devices flow once sign-in reports DONE.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.fragment.findNavController
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.showSystemUI
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.core_models.local.SignInNextStep
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.login_flow.view_models.SignInViewModel
import com.dorsalix.icarus.ui_login_flow.LoginFlowConfig
import com.dorsalix.icarus.ui_login_flow.R
import com.dorsalix.icarus.ui_login_flow.databinding.FragmentSignInBinding
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SignInFragment : BaseBindingFragment<FragmentSignInBinding>(FragmentSignInBinding::inflate) {

    private val viewModel: SignInViewModel by viewModel()

    /**
     * These getters read the field text on every access, so each click sends whatever is typed at
     * that moment rather than a value cached at setup.
     */
    private val username get() = binding.emailInput.text.toString()

    private val password get() = binding.passwordInput.text.toString()

    private val confirmCode get() = binding.codeInput.text.toString()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.showSystemUI(LoginFlowConfig.isAutostart)

        binding.login.setOnClickListener {
            viewModel.onSignInClick(
                username,
                password,
                confirmCode,
            )
        }

        binding.passwordForget.setOnClickListener {
            findNavController().navigate(SignInFragmentDirections.openForgotPassword())
        }

        binding.backButton.setOnClickListener {
            // During the confirmation stage, back first signs out and then goes back; in the
            // credentials stage it only goes back.
            if (viewModel.state.isConfirmStage()) {
                viewModel.onSignOutClick()
            }
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
        binding.signOut.setOnClickListener {
            viewModel.onSignOutClick()
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }

        // One watcher serves both the email and password fields. The code field gets none, so
        // typing a code does not clear errors.
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                viewModel.clearErrors()
            }
        }
        binding.emailInput.addTextChangedListener(watcher)
        binding.passwordInput.addTextChangedListener(watcher)

        binding.versionLabel.text = LoginFlowConfig.appVersion

        initObservers()
        initDebugForm()
        // This runs after the observers are registered, so the loading and result states it
        // produces reach the screen.
        if (LoginFlowConfig.isAutostart) viewModel.signInWithCachedData()
    }

    // Each flow is collected while the view lifecycle is at least in the given state; flow errors are ignored.
    private fun initObservers() {
        val emailError = viewModel.emailError
        val emailOwner = viewLifecycleOwner
        emailOwner.lifecycleScope.launch {
            emailOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                emailError.catch { }.collect {
                    binding.emailLayout.error = it
                    binding.emailError.text = it
                    // A null error hides the label with invisible rather than gone, so its space
                    // stays reserved and the form does not jump.
                    binding.emailError.visibleElseInvisible(it != null)
                }
            }
        }

        val passwordError = viewModel.passwordError
        val passwordOwner = viewLifecycleOwner
        passwordOwner.lifecycleScope.launch {
            passwordOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                passwordError.catch { }.collect {
                    binding.passwordLayout.error = it
                    binding.passwordError.text = it
                    binding.passwordError.visibleElseInvisible(it != null)
                }
            }
        }

        val codeError = viewModel.codeError
        val codeOwner = viewLifecycleOwner
        codeOwner.lifecycleScope.launch {
            codeOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                codeError.catch { }.collect {
                    binding.codeInputLayout.error = it
                    binding.codeError.text = it
                    binding.codeError.visibleElseInvisible(it != null)
                }
            }
        }

        val stateFlow = viewModel.stateFlow
        val stateOwner = viewLifecycleOwner
        stateOwner.lifecycleScope.launch {
            // State is collected from CREATED, while errors wait for RESUMED, so visibility and
            // loading changes still apply while the screen is paused or stopped.
            stateOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                stateFlow.catch { }.collect {
                    binding.signInGroup.visibleElseGone(!it.isConfirmStage())
                    binding.signInConfirmGroup.visibleElseGone(it.isConfirmStage())
                    binding.loaderLayout.visibleElseGone(it.isLoading)

                    // While loading, every input and both action buttons are disabled, which
                    // blocks a second sign-in click.
                    binding.emailLayout.isEnabled = !it.isLoading
                    binding.passwordLayout.isEnabled = !it.isLoading
                    binding.codeInputLayout.isEnabled = !it.isLoading
                    binding.signOut.isEnabled = !it.isLoading
                    binding.login.isEnabled = !it.isLoading

                    binding.infoLabel.text = it.signInResponse?.message

                    // The code field shows only in the confirmation stage when the next step is
                    // not CONFIRM_NEXT_STEP_IN_WEB. In that web case, the login button reads
                    // open_cloud instead of sign_in.
                    binding.codeInputLayout.visibleElseGone(
                        it.isConfirmStage() && it.signInResponse?.nextStep != SignInNextStep.CONFIRM_NEXT_STEP_IN_WEB
                    )
                    binding.login.text = getString(if (it.signInResponse?.nextStep == SignInNextStep.CONFIRM_NEXT_STEP_IN_WEB) R.string.open_cloud else R.string.sign_in)

                    // The return ends handling of this emission only. For example, a state with
                    // error set and isSignedIn true shows a toast and skips navigation, and the
                    // next emission is checked again.
                    if (it.error != null || (it.signInResponse?.isError == true)) {
                        showToast(it.error ?: getString(R.string.error_happened))
                        return@collect
                    }

                    if (it.signInResponse?.isSignedIn == true) {
                        when (it.signInResponse?.nextStep) {
                            SignInNextStep.DONE -> {
                                // onSignInNavigated is called before switching flows. The cast to
                                // ToFlowNavigatable throws ClassCastException if the host activity
                                // does not implement it.
                                viewModel.onSignInNavigated()
                                (requireActivity() as ToFlowNavigatable).navigateToFlow(
                                    NavigationFlow.DevicesFlow,
                                )
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    private fun initDebugForm() {}
}
