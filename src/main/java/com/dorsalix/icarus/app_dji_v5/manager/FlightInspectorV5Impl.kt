/*
 * Connects the shared flight inspector to the logs export worker of the DJI v5 build; everything
 * except starting that worker is inherited from AutoflyFlightInspector.
 */
package com.dorsalix.icarus.app_dji_v5.manager

import android.app.Application

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_database.FlightInfoDao
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightInspector
import com.dorsalix.icarus.core_sdk_architecture.TeamsManager
import com.dorsalix.icarus.feature_dji_sdk_v5.manager.DJIManager
import com.dorsalix.icarus.feature_logs_export.LogsExportWorker

/**
 * The log export worker is started from the application context the base class keeps.
 */
class FlightInspectorV5Impl(
    context: Application,
    dataStoreRepository: DataStoreRepository,
    djiManager: DJIManager,
    flightInfoDao: FlightInfoDao,
    teamsManager: TeamsManager,
    eventsManager: AutoflyEventsManager
) : AutoflyFlightInspector(
    context = context,
    djiManager = djiManager,
    dataStoreRepository = dataStoreRepository,
    flightInfoDao = flightInfoDao,
    teamsManager = teamsManager,
    eventsManager = eventsManager,
) {

    /**
     * Only the flight's entityId reaches the worker, not the whole AutoflyFlightInfo. With a null
     * flightInfo the worker is still started, just with a null id.
     */
    override fun startLogsExportWorker(logsPath: String, flightInfo: AutoflyFlightInfo?) {
        LogsExportWorker.startLogsExportWorker(context, logsPath, flightInfo?.entityId)
    }
}
