/*
 * Base for bottom-sheet dialogs with a title, back and close buttons, and an optional WebView.
 * onCreate picks a light or dark theme. The dialog's show listener forces the sheet expanded,
 * non-hideable and optionally full height. onViewCreated wires both buttons to closeDialog, sets
 * the title and configures the WebView.
 */
package com.dorsalix.icarus.core_common.base

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.viewbinding.ViewBinding

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.dorsalix.icarus.core_common.BaseActivity
import com.dorsalix.icarus.core_common.R

abstract class BaseBottomSheetFragment<T : ViewBinding>(
    private val inflate: Inflate<T>
) : BottomSheetDialogFragment() {

    private var _binding: T? = null
    val binding: T get() = _binding!!

    /**
     * Assigned only in the show listener, so closeDialog needs the dialog shown first; the delayed
     * expand skips itself until then.
     */
    private lateinit var behavior: BottomSheetBehavior<View>

    abstract val isWhiteBackground: Boolean
    abstract val fullHeight: Boolean
    open val isDraggable: Boolean = false
    abstract val title: String
    abstract val titleTextView: TextView
    abstract val webView: WebView?
    abstract val backButton: ImageView
    abstract val closeButton: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // isWhiteBackground is read here in onCreate, before any view exists, so overrides must
        // not depend on the binding.
        val themeResId = if (isWhiteBackground) {
            R.style.AppBottomSheetDialogTheme
        } else {
            R.style.AppBottomSheetDialogDarkTheme
        }

        setStyle(STYLE_NORMAL, themeResId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnShowListener {
            // The sheet is looked up in the show listener; if it is missing or not a FrameLayout,
            // the sheet keeps its default behavior.
            val bottomSheet = dialog.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet) as? FrameLayout
            bottomSheet?.let {
                if (fullHeight) {
                    val layoutParams = it.layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                }

                behavior = BottomSheetBehavior.from(it)
                behavior.isHideable = false
                behavior.isDraggable = isDraggable
                // skipCollapsed keeps the sheet from stopping at the collapsed height; isHideable
                // is turned back on only by closeDialog.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        expandIfNeeded()
        listOf(backButton, closeButton).forEach { item ->
            item.setOnClickListener {
                closeDialog()
            }
        }

        titleTextView.text = title
        // JavaScript and DOM storage are enabled, and wide-viewport overview mode fits pages to
        // the sheet width; all of this is skipped when webView is null.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.loadWithOverviewMode = true
        webView?.settings?.useWideViewPort = true
        webView?.settings?.domStorageEnabled = true

        webView?.webChromeClient = object : WebChromeClient() {}
    }

    private fun expandIfNeeded() {
        // Re-applies STATE_EXPANDED 500 ms after onViewCreated, on the main looper, as a second
        // pass after the one in the show listener.
        Handler(Looper.getMainLooper()).postDelayed({
            if (::behavior.isInitialized) behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }, 500)
    }

    /**
     * Hides rather than dismisses. Hideable must be set first, because a non-hideable sheet
     * ignores STATE_HIDDEN.
     */
    fun closeDialog() {
        behavior.isHideable = true
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }

    fun showToast(message: String?) {
        // Null messages are dropped, and nothing shows when the host is not a BaseActivity.
        message?.let { (activity as? BaseActivity)?.showToast(it) }
    }
}
