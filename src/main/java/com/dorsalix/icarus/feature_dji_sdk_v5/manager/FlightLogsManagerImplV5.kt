/*
 * Supplies the DJI SDK v5 flight log manager: every constructor dependency except the export
 * manager is forwarded unchanged to AutoflyFlightLogsManager, which keeps the shared logic. The
 * single override, uploadLog, sends each upload through LogsExportManager.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import android.app.Application

import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsRepository
import com.dorsalix.icarus.core_sdk_architecture.flight_record.sync.AutoflyFlightLogSyncManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_logs_export.LogsExportManager

class FlightLogsManagerImplV5 constructor(
    context: Application,
    toastUtils: ToastUtils,
    private val exportLogsManager: LogsExportManager,
    dataStoreRepository: DataStoreRepository,
    networkConnectivityManager: NetworkConnectivityManager,
    repository: AutoflyFlightLogsRepository,
    aflSyncManager: AutoflyFlightLogSyncManager,
    identityRepository: IdentityRepository
) : AutoflyFlightLogsManager(
    context = context,
    toastUtils = toastUtils,
    dataStoreRepository = dataStoreRepository,
    networkConnectivityManager = networkConnectivityManager,
    repository = repository,
    aflSyncManager = aflSyncManager,
    identityRepository = identityRepository
) {

    /**
     * deviceId is accepted to match the base signature but is not passed on; logPath, flightInfoId
     * and force go to exportLogs unchanged, and any exception it throws reaches the caller because
     * nothing here catches it.
     */
    override suspend fun uploadLog(
        logPath: String,
        deviceId: String,
        flightInfoId: Long?,
        force: Boolean
    ) {
        exportLogsManager.exportLogs(logPath, flightInfoId, force)
    }

}
