/*
 * Builds the placeholder rows that session lists show in place of real content (empty, loading,
 * error), and holds the default column count.
 */
package com.dorsalix.icarus.core_sdk_architecture.media.util

import android.content.Context
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.media.models.AutoflyMediaType
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel

object MediaUtils {

    const val DEFAULT_SPAN_COUNT = 6

    /**
     * Any media type other than FILE gets the SD-card wording, and FILE gets the generic one.
     */
    fun emptyItem(mediaType: AutoflyMediaType) =
        SessionItemModel.SessionEmptyModel(
            if (mediaType != AutoflyMediaType.FILE) R.string.no_files_on_sd_card
            else R.string.no_files_here
        )

    fun getLoadingItem(): SessionItemModel = SessionItemModel.SessionLoadingModel

    fun errorItem(context: Context): SessionItemModel =
        SessionItemModel.SessionErrorModel(context.getString(R.string.something_went_wrong))
}
