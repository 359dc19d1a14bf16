package com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo

import com.dorsalix.icarus.core_models.local.AutoflyFlightLogItemDto

/**
 * Результат операции синхронизации логов полета.
 * Содержит списки успешно синхронизированных и неудачных записей.
 */
data class FlightLogsSyncResult(
    val synced: List<AutoflyFlightLogItemDto>,
    val notSynced: List<AutoflyFlightLogItemDto>
) {
    /**
     * Возвращает true, если все записи были успешно синхронизированы.
     */
    val allSynced: Boolean get() = notSynced.isEmpty() && synced.isNotEmpty()
}
