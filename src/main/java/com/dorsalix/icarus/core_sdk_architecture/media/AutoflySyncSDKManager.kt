/*
 * Defines the contract for SDK-specific media access: entering and leaving media mode, loading
 * pages of the file snapshot, and cleanup. Implementations that don't report media-mode changes
 * inherit a flow that always reads false.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

interface AutoflySyncSDKManager<T> {

    val isInMediaMode: Boolean
    var isMediaPreviewMode: Boolean
    var isSyncing: Boolean
    var filesSnapshot: List<T>

    fun isInMediaModeFlow(): StateFlow<Boolean> = NEVER_IN_MEDIA_MODE

    fun cleanup()

    suspend fun setMediaMode(): Boolean

    suspend fun resetMediaMode(): Boolean

    suspend fun loadFilesSnapshot(fileIndex: Int, count: Int): List<T>?

    companion object {
        const val PULL_PAGE_SIZE = 1000
        const val PULL_FULL_SIZE = -1

        // It is private and exposed only as a read-only StateFlow, so it stays false.
        private val NEVER_IN_MEDIA_MODE: StateFlow<Boolean> = MutableStateFlow(false)
    }
}
