/*
 * Shows a full-height bottom sheet that loads the plan selection page in its embedded web view. A
 * custom web view client watches navigation, and the sheet closes itself once the page history
 * reaches the configured post-upgrade URL. A separate button opens the same page in an external
 * browser instead.
 */
package com.dorsalix.icarus.ui_freemium

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.dorsalix.icarus.core_common.base.BaseBottomSheetFragment
import com.dorsalix.icarus.core_common.databinding.FragmentBottomSheetWebViewBinding

class BuySubscriptionFragment : BaseBottomSheetFragment<FragmentBottomSheetWebViewBinding>(
    FragmentBottomSheetWebViewBinding::inflate
) {
    override val isWhiteBackground = true
    override val fullHeight = true

    override val webView: WebView
        get() = binding.webView

    override val closeButton: ImageView
        get() = binding.closeButton

    override val backButton: ImageView
        get() = binding.backButton

    override val title get() = getString(R.string.upgrade_to_autofly)

    override val titleTextView: TextView
        get() = binding.title

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWebView()
    }

    private fun initWebView() {
        binding.webView.webViewClient = object : WebViewClient() {
            // Called each time the web view updates its visited history, so the post-upgrade URL
            // is seen as soon as it becomes a history entry.
            override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)

                // Exact string match, so a URL that differs only by query, fragment or trailing
                // slash leaves the sheet open.
                if (url == FreemiumConfig.URL_AFTER_UPGRADING_PACKAGE) {
                    closeDialog()
                }
            }
        }

        binding.webView.loadUrl(URL)

        binding.openBrowserButton.setOnClickListener {
            // runCatching swallows the ActivityNotFoundException thrown when no app can handle the
            // link, so the tap then does nothing.
            runCatching {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(URL)
                startActivity(intent)
            }
        }
    }

    companion object {
        val TAG: String = BuySubscriptionFragment::class.java.simpleName
        private const val URL = "https://cloud.example/secure/plans/package-selector"
    }
}
