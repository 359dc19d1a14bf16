/*
 * Forwards each non-null remote access value to the selector while the owner is at least in the
 * given state. Nothing is sent once the owner falls below that state.
 */
package com.dorsalix.icarus.ui_screen_autofly

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_models.local.RemoteAccess
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.launch

private fun BaseAutoflyFragment<*>.launchRemoteAccess(owner: LifecycleOwner, state: Lifecycle.State, flow: Flow<RemoteAccess?>) {
    owner.lifecycleScope.launch {
        owner.repeatOnLifecycle(state) {
            flow.catch { throwable -> // errors end the collection silently
            }.collect { remoteAccess ->
                remoteAccess?.let { remoteAccessSelector?.onCurrentRemoteAccessChanged(it) }
            }
        }
    }
}
