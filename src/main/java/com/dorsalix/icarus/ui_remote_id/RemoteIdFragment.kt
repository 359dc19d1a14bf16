/*
 * Hosts the remote ID settings screen. A Compose view renders state collected from the view model,
 * and user input reaches the view model through a single action bundle. One-shot UI events from
 * the view model are shown as toasts. The theme flag comes from the fragment arguments and
 * defaults to dark. Events are collected only while the view is resumed.
 */
package com.dorsalix.icarus.ui_remote_id

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_remote_id.compose.RemoteIdActions
import com.dorsalix.icarus.ui_remote_id.compose.RemoteIdScreen
import com.dorsalix.icarus.ui_remote_id.databinding.FragmentRemoteIdBinding
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class RemoteIdFragment : BaseBindingFragment<FragmentRemoteIdBinding>(
    FragmentRemoteIdBinding::inflate,
) {

    private val viewModel: RemoteIdSettingsViewModel by viewModel()

    /**
     * Re-read on each access; missing arguments or a missing key both yield true.
     */
    private val darkTheme: Boolean
        get() = arguments?.getBoolean(ARG_DARK_THEME, true) ?: true

    companion object {
        const val ARG_DARK_THEME = "darkTheme"
    }

    /**
     * Built once per fragment instance. Each lambda reaches the view model only when invoked, and
     * onBack requires an attached activity.
     */
    private val actions = RemoteIdActions(
        onBack = { requireActivity().onBackPressedDispatcher.onBackPressed() },
        onRegionSelected = { viewModel.onRegionSelected(it) },
        onUaRegistrationNumberSubmitted = { viewModel.onUaRegistrationNumberSubmitted(it) },
        onOperatorRegistrationNumberSubmitted = { viewModel.onOperatorRegistrationNumberSubmitted(it) },
        onRealNameTagSubmitted = { viewModel.onRealNameTagSubmitted(it) },
        onElectronicIdToggled = { viewModel.onElectronicIdToggled(it) },
        onUpdateFromUomClicked = { viewModel.onUpdateFromUomClicked() },
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): android.view.View = ComposeView(requireContext()).apply {
        // Copies the flag into a local so the composition captures a plain value instead of
        // reading arguments again on each recomposition.
        val darkTheme = darkTheme
        setContent {
            AppTheme(darkTheme = darkTheme) {
                RemoteIdContent(darkTheme)
            }
        }
    }

    @Composable
    private fun RemoteIdContent(darkTheme: Boolean) {
        // Recomposes whenever the state flow emits a new value.
        val state by viewModel.stateFlow.collectAsState()
        RemoteIdScreen(
            state = state,
            availableRegions = viewModel.availableRegions,
            actions = actions,
            darkTheme = darkTheme,
        )
    }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Uses the view lifecycle, so collection ends when the view is destroyed even if the
        // fragment instance stays alive.
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            // Collection is cancelled whenever the view drops below RESUMED and restarted on the
            // next resume.
            owner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                // An upstream error silently ends collection until the next resume restarts it.
                viewModel.uiEvent
                    .catch { /* swallow */ }
                    .collect { event ->
                        val messageRes = when (event) {
                            // The when has no else branch, so each new event type needs its own
                            // string mapping here.
                            RemoteIdUiEvent.Saved -> R.string.remote_id_saved
                            RemoteIdUiEvent.SavedPendingAircraft -> R.string.remote_id_saved_pending
                            RemoteIdUiEvent.SaveFailed -> R.string.remote_id_save_failed
                            RemoteIdUiEvent.UomUpdated -> R.string.remote_id_uom_updated
                            RemoteIdUiEvent.UomUpdateFailed -> R.string.remote_id_uom_update_failed
                        }
                        showToast(messageRes)
                    }
            }
        }
    }
}
