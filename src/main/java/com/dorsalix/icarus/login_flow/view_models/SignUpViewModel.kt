package com.dorsalix.icarus.login_flow.view_models

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SignUpViewModel : BaseViewModel() {

    companion object {
        const val JAVASCRIPT_INTERFACE_NAME = "SIGN_UP_INTERFACE"
        private const val SUBMIT_BUTTON_CLASS_NAME =
            "mat-focus-indicator form__item sign-up-button mat-raised-button mat-button-base mat-primary ladda-button"
        val TAG: String = SignUpViewModel::class.java.simpleName
    }

    val doSignInEvent: SingleLiveEvent<Pair<String, String>> by lazy {
        SingleLiveEvent()
    }

    private var email: String? = null
    private var password: String? = null
    private var signInEventCalled: Boolean = false

    /**
     * Return js query to get All Submit buttons on the page.
     */
    private fun getJsGetSubmitButtons(): String {
        return "var buttons = document.getElementsByClassName('" + SUBMIT_BUTTON_CLASS_NAME + "');\n"
    }

    /**
     * Return function that adds callBack "window.JAVASCRIPT_INTERFACE_NAME.processContent()" that will be called on button press.
     */
    private fun getJsInvokeFormCallback(): String {
        // The two field values are joined with ";", the separator that setFormData splits on.
        return "window.$JAVASCRIPT_INTERFACE_NAME.processContent(" +
                "document.getElementById('mat-input-1').value + \";\" + document.getElementById('mat-input-2').value" +
                ");"
    }

    /**
     * Return a java script snippet (in form of string to load this to [android.webkit.WebView] to setup submit buttons on press callbacks.
     */
    fun getJsInitSubmitButton(): String {
        // Assigning onclick replaces any handler already set on each matching button.
        return "javascript:${getJsGetSubmitButtons()}for(var i = 0; i < buttons.length; i++){buttons[i].onclick" +
                " = function(){" +
                " " + getJsInvokeFormCallback() +
                " }};"
    }

    fun setFormData(form: String?): Result<Unit?> {
        return runCatching {
            // Splits on the first ";": email is the first piece, password the rest. Input with no ";" sets
            // both to the whole string; an empty form sets both to blank, so no sign-in is posted.
            form?.split(";", limit = 2)?.run {
                email = this.firstOrNull()
                password = this.lastOrNull()
            }
        }
    }

    fun onCreate() {
        signInEventCalled = false
    }

    private fun getSignInDataPresent(): Boolean {
        return !email.isNullOrBlank() && !password.isNullOrBlank()
    }

    fun doSignIn() {
        // Only the first call after onCreate launches; later calls do nothing until onCreate
        // resets the flag.
        if (!signInEventCalled) {
            signInEventCalled = true
            // Failures of the delayed sign-in are silently ignored.
            defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                // Fields are read after the 400 ms wait, so setFormData calls made during it are
                // used.
                delay(400)
                if (getSignInDataPresent()) {
                    doSignInEvent.postValue(email!! to password!!)
                }
            }
        }
    }
}
