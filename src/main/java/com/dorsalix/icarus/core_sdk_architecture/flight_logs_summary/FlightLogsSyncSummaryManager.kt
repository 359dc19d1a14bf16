package com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_sdk_architecture.flight_logs_repo.AutoflyFlightLogsManager

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Менеджер для отслеживания статуса синхронизации логов полета.
 *
 * Предоставляет:
 * - [summary] — Основной поток с информацией о количестве логов в статусах: всего, ожидающих, успешных.
 * - Методы для управления процессом проверки и синхронизации.
 */
class FlightLogsSyncSummaryManager(
    private val flightLogsManager: AutoflyFlightLogsManager
) : BaseManager() {

    private var summaryJob: Job? = null

    /**
     * Every count stays zero until the first check completes.
     */
    private val _summary = MutableStateFlow(
        value = FlightLogsSummary(total = 0, pending = 0, synced = 0)
    )
    /** Публичный поток с информацией о текущем состоянии логов (только для чтения). */
    val summary: StateFlow<FlightLogsSummary> = _summary.asStateFlow()

    /**
     * Запускает проверку статуса логов.
     * Любая предыдущая активная проверка отменяется.
     * Данные загружаются в IO потоке и публикуются в [summary].
     */
    fun checkLogs() {
        // Cancelling first stops an older, slower check from overwriting a newer result after it
        // finishes.
        summaryJob.cancelCoroutine() // Отменяем предыдущую проверку, если была запущена

        // Ошибки загрузки игнорируются
        summaryJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            // A failed load is swallowed by the empty handler, so the summary keeps its previous
            // value instead of resetting.
            _summary.update { flightLogsManager.loadSummary() }
        }
    }

    /**
     * Отменяет текущую активную проверку статуса логов.
     */
    fun cancelCheckLogs() {
        summaryJob.cancelCoroutine()
        // Dropping the reference means the next cancel has no job to act on.
        summaryJob = null
    }

    /**
     * Запускает синхронизацию всех логов.
     * Вызывает [AutoflyFlightLogsManager.onSyncAllClicked].
     */
    fun syncLogs() {
        // This call does not refresh the summary; call checkLogs again afterwards to publish the
        // new counts.
        flightLogsManager.onSyncAllClicked()
    }
}
