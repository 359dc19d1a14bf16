/*
 * Groups media items under a session key together with progress, syncing, deleting and error
 * state. It derives a full-sync flag, a date-range label and fixed-size rows for display.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.models

import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_models.local.MediaFileSyncStatus

data class AutoflySession(
    val session: Long,
    val files: List<AutoflyMedia> = emptyList(),
    val downloadProgress: LoadFilesProgress? = null,
    val uploadProgress: LoadFilesProgress? = null,
    val isSyncing: Boolean = false,
    val isDeleting: Boolean = false,
    val error: String? = null
) {

    /**
     * An empty session counts as synced, because all over no items is true.
     */
    val isSynced: Boolean
        get() = files.all { it.syncStatus == MediaFileSyncStatus.SYNCED }

    val displayName: String
        get() = if (files.isNotEmpty()) {
            if (files.size == 1) {
                "Session ${DateUtil.dateFormatted(session)}"
            } else {
                // Takes the first and last items by list order, not by min or max, so the range is
                // only right when files are sorted by time in either direction.
                val startTime = files.firstOrNull()?.createdAt
                val endTime = files.lastOrNull()?.createdAt

                if (startTime != null && endTime != null) {
                    // Swapping keeps the earlier date first when files are listed newest first.
                    if (startTime > endTime)
                        "Session ${DateUtil.dateFormatted(endTime)}-${DateUtil.dateFormatted(startTime)}"
                    else
                        "Session ${DateUtil.dateFormatted(startTime)}-${DateUtil.dateFormatted(endTime)}"
                } else {
                    "Session ${DateUtil.dateFormatted(session)}"
                }
            }
        } else {
            "Session ${DateUtil.dateFormatted(session)}"
        }

    /**
     * Splits files into consecutive chunks of spanCount, with a shorter last chunk: 7 files and
     * spanCount 3 give sizes 3, 3 and 1.
     */
    fun groupBySpans(spanCount: Int): List<List<AutoflyMedia>> {
        val spans = mutableListOf<List<AutoflyMedia>>()
        var i = 0

        while (i < files.size) {
            if (i + spanCount > files.size) {
                // subList returns views backed by files, not copies.
                spans.add(files.subList(i, files.size))
            } else {
                spans.add(files.subList(i, i + spanCount))
            }
            i += spanCount
        }

        return spans
    }

    override fun toString(): String = buildString { append(
        "\n\nAutoflySession = $session. IsSyncing = $isSyncing; IsDeleting = $isDeleting; Error = $error; Download progress set = ${downloadProgress != null}; Upload progress set = ${uploadProgress != null}; Files:\n "
    )

        files.forEach {
            append(it.toString())
        }
    }
}
