/*
 * Runs the sync-overlay collection for the sessions screen only while the owner is at least in the
 * given state. repeatOnLifecycle restarts the block each time that state is reached and cancels it
 * when the owner drops below it.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncResult
import com.dorsalix.icarus.ui_media.databinding.FragmentSessionsBinding
import kotlinx.coroutines.flow.Flow

internal suspend fun CollectSyncOverlays(owner:LifecycleOwner,state:Lifecycle.State,flow:Flow<SyncResult?>,fragment:MediaFragment,binding:FragmentSessionsBinding){ owner.repeatOnLifecycle(state){collectSyncOverlayBlock(flow,fragment,binding)} }
