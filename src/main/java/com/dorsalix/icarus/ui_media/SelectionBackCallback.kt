/*
 * Back callback that clears the media selection. It starts disabled, so it handles back only after
 * it is enabled.
 */
package com.dorsalix.icarus.ui_media

import androidx.activity.OnBackPressedCallback

class SelectionBackCallback internal constructor(private val fragment:MediaFragment):OnBackPressedCallback(false){ override fun handleOnBackPressed(){ fragment.selectionViewModel.clearSelection() } }
