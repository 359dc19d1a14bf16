/*
 * Invokes the given suspend factory and returns its library item, or null, unchanged.
 */
package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.sync.LibraryItem

internal suspend fun createFolderGuardedCreated(
    create: suspend () -> LibraryItem?
): LibraryItem? = create()
