/*
 * Selects which sync directions to run: DOWNLOAD, UPLOAD, or ALL.
 */
package com.dorsalix.icarus.core_models.local

enum class SyncMode {
    DOWNLOAD, UPLOAD, ALL
}
