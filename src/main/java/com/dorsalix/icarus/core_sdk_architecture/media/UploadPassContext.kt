package com.dorsalix.icarus.core_sdk_architecture.media

import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.local.sync.LibraryItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SyncStep
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Deferred

/**
 * State shared by everything that runs within a single upload pass.
 *
 * @property parentFolder       the root folder for the uploads
 * @property sessionDirPaths    paths of the session directories
 * @property isFinalPass        true for the last pass
 * @property createdFolders     folder cache shared across threads
 * @property folderCreationLock one deferred per key, so the same folder is created only once
 * @property turbineFolderLock  one deferred per key, so the same folder is created only once
 * @property jobTasksCache      cached tasks keyed by string id
 */
internal class UploadPassContext(
    val parentFolder: LibraryItem,
    val sessionDirPaths: Set<String>,
    val isFinalPass: Boolean,
    val createdFolders: ConcurrentHashMap<String, LibraryItem>,
    val folderCreationLock: ConcurrentHashMap<String, Deferred<LibraryItem?>>,
    val turbineFolderLock: ConcurrentHashMap<String, Deferred<LibraryItem?>>,
    val jobTasksCache: ConcurrentHashMap<String, List<FlightTaskLite>>,
) {
    /** [SyncStep] state per key for this pass; concurrent map so threads can write safely. */
    val progressState = ConcurrentHashMap<String, SyncStep>()

    /** Counter of network waiters, starting at 0. */
    val networkWaiters = AtomicInteger(0)

    /** Flag that waiting for the network was given up; starts false. */
    val networkGaveUp = AtomicBoolean(false)
}
