/*
 * Shows each non-null sync result as a snackbar on the fragment's root container; the snackbar
 * stays up until its action resets the stored sync result and dismisses it.
 */
package com.dorsalix.icarus.ui_screen_autofly

import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun collectSyncResultFlow(
    flow: Flow<SyncResult?>,
    fragment: BaseAutoflyFragment<*>
) {
    // Upstream errors are swallowed so collection ends quietly
    flow.catch { }
        .collect { syncResult ->
            fragment.rootContainer?.let {
                // A null result or a missing root container shows nothing, and that emission is
                // simply passed over.
                syncResult?.let { safeResult ->
                    Snackbar.make(it, safeResult.resultTextForUser(fragment.requireContext()), BaseTransientBottomBar.LENGTH_INDEFINITE)
                        .apply {
                            setAction("Got it") {
                                // If baseMediaManager is null, no reset happens and the tap only
                                // closes the snackbar.
                                fragment.baseMediaManager?.resetSyncResult()
                                dismiss()
                            }
                        }
                        .show()
                }
            }
        }
}
