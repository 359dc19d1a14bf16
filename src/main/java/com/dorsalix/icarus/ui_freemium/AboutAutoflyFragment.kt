/*
 * Shows a full-height, white bottom sheet about Autofly, with HTML-formatted text rendered into a
 * scrolling TextView. The base sheet gets its close, back and title views through the overridden
 * properties. The dismiss button only closes the sheet, while the upgrade button closes it and
 * then asks the shared view model to open the upgrade screen.
 */
package com.dorsalix.icarus.ui_freemium

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dorsalix.icarus.core_common.base.BaseBottomSheetFragment
import com.dorsalix.icarus.ui_freemium.databinding.FragmentAboutAutoflyBinding
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class AboutAutoflyFragment : BaseBottomSheetFragment<FragmentAboutAutoflyBinding>(
    FragmentAboutAutoflyBinding::inflate
) {
    /**
     * Scoped to the host activity, so this sheet shares one instance with the activity and its
     * other fragments instead of creating its own.
     */
    private val freemiumViewModel: FreemiumViewModel by activityViewModel()

    override val isWhiteBackground = true
    override val fullHeight = true

    /**
     * This sheet has no web view, so it reports null.
     */
    override val webView: WebView? = null

    override val closeButton: ImageView
        get() = binding.closeButton

    override val backButton: ImageView
        get() = binding.backButton

    override val titleTextView: TextView
        get() = binding.title

    override val title get() = getString(R.string.about_autofly_title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.aboutTextView.run {
            // Lets the TextView scroll its own content when the text is taller than the view.
            movementMethod = ScrollingMovementMethod()
            text = HtmlCompat.fromHtml(
                getString(R.string.about_autofly_text),
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
        }

        binding.dismiss.setOnClickListener {
            closeDialog()
        }

        binding.upgradeNow.setOnClickListener {
            closeDialog()
            freemiumViewModel.openUpgradeSubscriptionFragment()
        }
    }
}
