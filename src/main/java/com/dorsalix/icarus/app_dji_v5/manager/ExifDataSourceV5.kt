/*
 * Supplies the DJI SDK v5 drone serial number to the shared EXIF data source. All other
 * collaborators go straight to the base class; only the key manager is kept here, for the serial
 * lookup.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import com.dorsalix.icarus.core_database.use_case.MissionHistoryUseCase
import com.dorsalix.icarus.core_database.use_case.MissionsDbUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyExifDataSource
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightJobsRepository
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksManager
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionConfigManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionStatusManager
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIKeyManager

import dji.sdk.keyvalue.key.FlightControllerKey

/**
 * Parameters are forwarded by name, so statusManager ends up in the base parameter
 * missionStatusManager.
 */
class ExifDataSourceV5(
    private val keyManager: DJIKeyManager,
    dataStoreRepository: DataStoreRepository,
    jobsRepository: AutoflyFlightJobsRepository,
    tasksManager: AutoflyFlightTasksManager,
    teamsManager: TeamsManager,
    statusManager: AutoflyMissionStatusManager,
    missionUIManager: AutoflyMissionUIManager,
    missionConfigManager: AutoflyMissionConfigManager,
    missionHistoryDb: MissionHistoryUseCase,
    missionsDbUseCase: MissionsDbUseCase,
) : AutoflyExifDataSource(
    dataStoreRepository = dataStoreRepository,
    jobsRepository = jobsRepository,
    tasksManager = tasksManager,
    teamsManager = teamsManager,
    missionStatusManager = statusManager,
    missionUIManager = missionUIManager,
    missionConfigManager = missionConfigManager,
    missionHistoryDb = missionHistoryDb,
    missionsDbUseCase = missionsDbUseCase
) {
    /**
     * Nothing is cached in this class: each read asks the key manager again, and a null result is
     * passed on as is.
     */
    override val droneSerialNumber: String?
        get() = keyManager.get(FlightControllerKey.KeySerialNumber)
}
