/*
 * Holds string resource ids for a permissions card's title and two buttons, with defaults.
 */
package com.dorsalix.icarus.ui_common_compose

import com.dorsalix.icarus.core_common.R

data class PermissionsCardUiState(
    val titleRes: Int = R.string.permissions_description,
    val positiveButtonTextRes: Int = R.string.yes,
    val negativeButtonTextRes: Int = R.string.later
)
