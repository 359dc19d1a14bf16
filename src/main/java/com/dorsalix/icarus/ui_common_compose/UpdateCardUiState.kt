/*
 * Holds the update card's display state. By default the card is not loading, has enabled buttons
 * and shows the update title, the update action text and the download icon.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.annotation.DrawableRes
import com.dorsalix.icarus.core_common.R

data class UpdateCardUiState(
    val isLoading: Boolean = false,
    val isButtonsEnable: Boolean = true,
    val titleRes: Int = R.string.update_available,
    val actionButtonText: Int = R.string.update,
    @DrawableRes val iconRes: Int = R.drawable.ic_download,
)
