/*
 * wires logs export into Koin: one shared LogsExportManager, built from a "flightLogs"-qualified
 * dependency and three others, goes to every LogsExportWorker the worker factory creates.
 */
package com.dorsalix.icarus.feature_logs_export

import org.koin.androidx.workmanager.dsl.worker
import org.koin.core.qualifier.named
import org.koin.dsl.module

val logsExportModule = module(createdAtStart = false) {
    single {
        LogsExportManager(
            get(qualifier = named("flightLogs")),
            get(),
            get(),
            get()
        )
    }
    worker {
        LogsExportWorker(
            context = get(),
            params = get(),
            manager = get()
        )
    }
}
