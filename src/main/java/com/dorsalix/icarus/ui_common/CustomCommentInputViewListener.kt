/*
 * Callbacks from CustomCommentInputView, one for each text change and one for done taps.
 */
package com.dorsalix.icarus.ui_common

interface CustomCommentInputViewListener {
    fun onMessageChange(message: String)
    fun onDoneClick()
}
