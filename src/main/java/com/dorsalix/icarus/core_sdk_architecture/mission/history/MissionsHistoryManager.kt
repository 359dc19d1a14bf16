/*
 * Holds the mission history and media metadata use cases and passes them, with the given session
 * files, to each BladeInspectionResolver it builds.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission.history

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_database.use_case.MediaMetadataUseCase
import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import java.io.File

class MissionsHistoryManager(
    private val missionHistoryDb: MissionHistoryUseCase,
    private val mediaDb: MediaMetadataUseCase
) : BaseManager() {
    /**
     * Each call builds a new resolver; none is cached or shared between calls.
     */
    fun newBladeInspectionResolver(sessionFiles: List<File>): BladeInspectionResolver {
        return BladeInspectionResolver(
            missionHistoryDb = missionHistoryDb,
            mediaDb = mediaDb,
            sessionFiles = sessionFiles
        )
    }
}
