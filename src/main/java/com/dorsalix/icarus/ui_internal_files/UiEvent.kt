/*
 * One-shot messages to the screen: a path to share, the copy outcome, or error text.
 */
package com.dorsalix.icarus.ui_internal_files

sealed class UiEvent {
    data class ShareFile(val filePath: String) : UiEvent()
    data class CopyResult(val success: Boolean) : UiEvent()
    data class Error(val message: String) : UiEvent()
}
