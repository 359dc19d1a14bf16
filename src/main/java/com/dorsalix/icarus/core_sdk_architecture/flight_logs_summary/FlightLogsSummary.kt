package com.dorsalix.icarus.core_sdk_architecture.flight_logs_summary

/**
 * Структура данных, описывающая агрегированное состояние логов полета.
 */
data class FlightLogsSummary(
    val total: Int,    // Общее количество логов
    val pending: Int,  // Количество логов, ожидающих синхронизации
    val synced: Int    // Количество синхронизированных логов
)
