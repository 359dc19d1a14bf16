/*
 * Pushes the text to the megaphone as speech, and shows an error toast if the push fails.
 */
package com.dorsalix.icarus.ui_screen_autofly

internal suspend fun BaseAutoflyFragment<*>.onTtsSubmit(text: String) {
    megaphoneManager.pushTTS(text)
        .onFailure {
            showToast(R.string.error_sending_megaphone_tts)
        }
}
