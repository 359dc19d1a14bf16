/*
 * Two paths consume sync results. collectSyncResults feeds each SyncResult to SyncResultsEmitter
 * and routes flow errors to syncResultsCatch. CollectSyncResults reruns collectSyncOverlayBlock
 * under repeatOnLifecycle and shows each result as a Snackbar.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.dorsalix.icarus.ui_media.databinding.FragmentSessionsBinding
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun MediaFragment.collectSyncResults(
    scope: CoroutineScope,
    flow: Flow<SyncResult>
) {
    flow
        .catch { syncResultsCatch(it) }
        .collect(
            SyncResultsEmitter(
                scope = scope,
                fragment = this
            )
        )
}

/**
 * Differs from collectSyncResults only in case; it takes a nullable flow and shows Snackbars.
 */
internal suspend fun CollectSyncResults(owner:LifecycleOwner,state:Lifecycle.State,flow:Flow<SyncResult?>,binding:FragmentSessionsBinding,fragment:MediaFragment){
    // The block restarts each time the lifecycle reaches state and is cancelled when the lifecycle
    // drops below it.
    owner.repeatOnLifecycle(state){ collectSyncOverlayBlock(flow, fragment, binding) }
}

// errors from the result flow are swallowed; each non-null result is shown until dismissed
internal suspend fun collectSyncOverlayBlock(flow:Flow<SyncResult?>,fragment:MediaFragment,binding:FragmentSessionsBinding){
    // requireContext throws if the fragment is detached; the Snackbar itself is handed to
    // SyncOverlaysClickListener along with the fragment.
    flow.catch{}.collect{r->
        if(r!=null){ val s=Snackbar.make(binding.mainContainer,r.resultTextForUser(fragment.requireContext()),Snackbar.LENGTH_INDEFINITE); s.setAction("Got it",SyncOverlaysClickListener(fragment,s)); s.show() }
    }
}
