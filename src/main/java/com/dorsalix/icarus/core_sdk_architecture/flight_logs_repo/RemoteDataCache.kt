package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.local.AutoflyFlightInfo
import com.dorsalix.icarus.core_models.local.AutoflyFlightLogSync
import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLogSummary
import com.dorsalix.icarus.core_models.rest.FlightLogDTO

/**
 * Внутренний класс для кэширования данных, полученных с удаленного сервера.
 *
 * @property remoteLogs Список логов, полученных с сервера.
 * @property dbSyncedLogs Список записей о синхронизации логов из базы данных.
 * @property flightInfo Список информации о полетах.
 * @property aflSummary Список сводок логов полета.
 * @property timestamp Время создания кэша.
 */
internal data class RemoteDataCache(
    val remoteLogs: List<FlightLogDTO>?,
    val dbSyncedLogs: List<AutoflyFlightLogSync>?,
    val flightInfo: List<AutoflyFlightInfo>?,
    val aflSummary: List<AutoflyFlightLogSummary>? = null,
    val timestamp: Long = System.currentTimeMillis()
)
