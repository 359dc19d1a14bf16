/*
 * Lists the three sync stages, each with a lowercase name for analytics.
 */
package com.dorsalix.icarus.ui_media.sync

enum class SyncStage(val analyticsName: String) {
    METADATA("metadata"),
    DOWNLOAD("download"),
    UPLOAD("upload"),
}
