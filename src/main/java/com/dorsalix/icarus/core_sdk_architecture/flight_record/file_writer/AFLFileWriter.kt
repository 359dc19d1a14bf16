/*
 * Declares how an AutoflyFlightLog is saved as a file under a named folder and loaded back, either
 * by folder and file name or by full path.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.file_writer

import com.dorsalix.icarus.core_models.local.flight_record.autofly_log.AutoflyFlightLog

import java.io.File

interface AFLFileWriter {
    suspend fun writeAFLToFile(
        flightLog: AutoflyFlightLog,
        folderName: String,
        fileName: String
    ): File?
    suspend fun readAFLFromFile(
        folderName: String,
        fileName: String
    ): AutoflyFlightLog?

    suspend fun readAFLFromFile(
        filePath: String
    ): AutoflyFlightLog?
}
