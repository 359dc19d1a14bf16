/*
 * Declares suspend fetching of a named AFL log from an S3 path.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.file_fetcher

interface AFLFetcher {

    suspend fun fetchAFLFile(
        logFileName: String,
        s3Path: String,
    ): String?
}
