package com.dorsalix.icarus.feature_atlas

/**
 * Settings of the asset file downloads.
 */
object DownloadWorker {
    /** Bytes read from the response channel per write to the file. */
    const val BUFFER_SIZE = 8 * 1024
}
