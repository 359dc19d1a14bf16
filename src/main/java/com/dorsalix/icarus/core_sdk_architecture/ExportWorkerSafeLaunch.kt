/*
 * Runs saveLastFlightLog in a new coroutine in the receiver scope under
 * ExportWorkerExceptionHandler, then joins it, so the caller resumes only after the save attempt
 * ends.
 */
package com.dorsalix.icarus.core_sdk_architecture

import java.io.File
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun CoroutineScope.launchFlightLogsExport(
    lastFlightLog: File,
    inspector: AutoflyFlightInspector
) = launch(ExportWorkerExceptionHandler(CoroutineExceptionHandler.Key)) {
        saveLastFlightLog(
            lastFlightLog = lastFlightLog,
            inspector = inspector
        )
    }.join()
