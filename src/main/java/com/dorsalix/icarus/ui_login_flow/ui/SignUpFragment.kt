/*
 * Shows the sign-up web page in a full-height bottom sheet, with a button that opens the same page
 * in an external browser. After each page load, a script from the view model hooks the form's
 * submit button, and the page passes the form content back through the JavaScript bridge into the
 * view model. When navigation reaches the post-registration URL, the fragment asks the view model
 * to sign in and closes the sheet. Tearing down the view also calls doSignIn.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseBottomSheetFragment
import com.dorsalix.icarus.core_common.databinding.FragmentBottomSheetWebViewBinding
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.login_flow.view_models.SignUpViewModel
import com.dorsalix.icarus.ui_login_flow.LoginFlowConfig
import com.dorsalix.icarus.ui_login_flow.R
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class SignUpFragment :
    BaseBottomSheetFragment<FragmentBottomSheetWebViewBinding>(FragmentBottomSheetWebViewBinding::inflate) {

    override val isWhiteBackground = true
    override val fullHeight = true

    /**
     * Scoped to the activity, so the form data stored here outlives this fragment and is the same
     * instance other fragments of that activity get.
     */
    private val signUpViewModel: SignUpViewModel by activityViewModel()
    private val eventsManager: AutoflyEventsManager by inject()

    override val webView: WebView get() = binding.webView
    override val closeButton: ImageView get() = binding.closeButton
    override val backButton: ImageView get() = binding.backButton
    override val title: String get() = getString(R.string.sign_up)
    override val titleTextView: TextView get() = binding.title

    companion object {
        val TAG: String = SignUpFragment::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs once per fragment creation, before any view or WebView exists.
        signUpViewModel.onCreate()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebView()
    }

    override fun onDestroyView() {
        // Runs on every view teardown, whatever closed the sheet, and before the base class
        // handles destruction.
        signUpViewModel.doSignIn()
        super.onDestroyView()
    }

    private fun initWebView() {
        // Registered before the first loadUrl so the loaded page can already reach processContent
        // under this name.
        webView.addJavascriptInterface(MyJavaScriptInterface(), "SIGN_UP_INTERFACE")

        webView.webViewClient = object : WebViewClient() {
            // Fires after every page load, so the submit hook is injected again after each
            // navigation inside the WebView.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hooks the form's submit button so its content reaches MyJavaScriptInterface
                view?.loadUrl(signUpViewModel.getJsInitSubmitButton())
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                // Exact string comparison: a URL that differs in any way, such as by a query or a
                // fragment, does not trigger sign-in.
                if (url == LoginFlowConfig.SIGN_UP_FLOW_URL_AFTER_REGISTER) {
                    signUpViewModel.doSignIn()
                    closeDialog()
                }
            }
        }
        webView.loadUrl(LoginFlowConfig.SIGN_UP_URL)

        binding.openBrowserButton.setOnClickListener {
            eventsManager.provideEvent(AutoflyEvent.AuthSignUpOpened)
            // Any failure here, such as no app handling ACTION_VIEW, is swallowed, so the click
            // silently does nothing, but the event has already been sent.
            runCatching {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(LoginFlowConfig.SIGN_UP_URL)
                startActivity(i)
            }
        }
    }

    inner class MyJavaScriptInterface {
        @JavascriptInterface
        fun processContent(aContent: String) {
            signUpViewModel.setFormData(aContent)
        }
    }
}
