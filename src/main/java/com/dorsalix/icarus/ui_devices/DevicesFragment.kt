package com.dorsalix.icarus.ui_devices

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.feature_firebase.ShareLogsEvent
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

class DevicesFragment : Fragment() {
	private fun initObservers() {
		viewLifecycleOwner.lifecycleScope.launch {
			// Collection stops when the view stops and restarts on each start, so no UI is touched
			// while stopped.
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.isConnectedFlow
					.collect { isConnected ->
						isConnectionLive = isConnected
						// Provider setup reruns on every connected emission while metadata is
						// still unfetched, so a reconnect retries it.
						if (isConnectionLive && !isMetadataFetched) {
							setProvider(currentProviderType)
						}
					}
			}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				// Upstream errors are swallowed, and this collector then ends until the view next
				// reaches STARTED.
				viewModel.remoteCompanyFlow
					.catch { }
					.collect { company ->
						if (company != null) {
							checkSubscription()
						}
					}
			}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.didTriggerLogoutFlow
					.catch { }
					.collect { didTriggerLogoutFromToken ->
						if (didTriggerLogoutFromToken) {
							checkSubscription()
						}
					}
			}
		}

		viewLifecycleOwner.lifecycleScope.launch {
			viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
				viewModel.shareLogsFlow
					.catch { }
					.collect { event ->
						when (event) {
							is ShareLogsEvent.ArchiveReady -> shareLogsArchive(event.zipPath)
							ShareLogsEvent.NoLogs -> {
								showToast(getString(R.string.no_internal_logs_to_share))
							}

							ShareLogsEvent.Failed -> {
								showToast(getString(R.string.internal_logs_packing_failed))
							}
						}
					}
			}
		}
	}

}
