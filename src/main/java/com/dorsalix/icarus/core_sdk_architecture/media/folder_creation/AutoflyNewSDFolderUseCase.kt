/*
 * Suspending contract that creates a named folder and reports success as a Boolean.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.folder_creation

interface AutoflyNewSDFolderUseCase {

    suspend fun createFolder(name: String): Boolean
}
