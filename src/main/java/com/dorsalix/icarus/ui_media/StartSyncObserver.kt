/*
 * Each time the owner's lifecycle reaches the given state, collects the flow and, on any emission
 * whatever its value, starts the media sync service for the chosen directories if the media screen
 * is open.
 */
package com.dorsalix.icarus.ui_media

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import com.dorsalix.icarus.core_common.isServiceRunning
import com.dorsalix.icarus.core_models.local.SyncMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

class StartSyncObserver(
    private val owner: LifecycleOwner,
    private val state: Lifecycle.State,
    private val flow: Flow<Boolean>,
    private val fragment: MediaFragment

) {
    suspend fun observe() = owner.repeatOnLifecycle(state) {
        flow.catch { }.collect {
            if (!fragment.mediaManager.isMediaScreenOpen) return@collect

            // Directories the user selected take precedence; with none selected, every directory
            // currently held in the picker's flow is used.
            val selectedDirectories = with(fragment.directoryPickerViewModel) {
                when {
                    selectedDirectories.isNotEmpty() ->
                        selectedDirectories.map { dir -> dir.file }
                    else ->
                        directoriesFlow.value.files.map { dir -> dir.file }
                }
            }

            val isError = with(fragment.mediaManager) {
                prepareToStartMediaService(
                    isServiceRunning(SyncMediaService::class.java),
                    selectedDirectories
                )
            }
            // Preparation returns null when there is no error, and only then is the service
            // started with sync mode ALL.
            if (isError == null) {
                val context = fragment.requireContext()
                SyncMediaService.start(
                    context,
                    SyncMode.ALL,
                    false,
                    fragment.mediaManager.mediaType
                )
            }

        }
    }
}
