/*
 * Receives CustomMessageView's text after each edit, as an empty string when none.
 */
package com.dorsalix.icarus.ui_missions.views

interface CustomMessageViewListener {
    fun onMessageChange(message: String)
}
