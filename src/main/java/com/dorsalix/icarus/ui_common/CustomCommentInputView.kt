/*
 * A text box for typing a comment, with a clear button, a done button and a horizontal list of
 * earlier comments. Every text edit passes through one TextWatcher. The watcher forwards the text
 * to the listener's onMessageChange and shows or hides the clear button. Tapping a history item
 * puts its text in the box, and that fires the same watcher. setInitComment detaches the watcher
 * while it writes the starting text, so that text is never reported to the listener. The view is
 * its own LifecycleOwner and is RESUMED while attached.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.itemanimators.SlideRightAlphaAnimator
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.ui_common.databinding.ViewCustomCommentInputBinding
import com.dorsalix.icarus.ui_common.items.CommentHistoryItem

class CustomCommentInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)
    private var binding: ViewCustomCommentInputBinding? = null

    private var layoutManager: LinearLayoutManager? = null

    private var itemAdapter: ItemAdapter<CommentHistoryItem>? = null
    private var adapter: FastAdapter<CommentHistoryItem>? = null

    private var commentTextWatcher: TextWatcher? = null

    /**
     * While this is null, text changes and done taps still run, but no callback is made.
     */
    var listener: CustomCommentInputViewListener? = null

    /**
     * In edit mode only the raw layout is inflated and binding stays null, so every setter and
     * click hookup below does nothing there.
     */
    init {
        if (!isInEditMode) {
            binding = ViewCustomCommentInputBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context)
                .inflate(R.layout.view_custom_comment_input, this, true)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Set straight to RESUMED on each attach, moving up from INITIALIZED or from CREATED
            // after a detach.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // The binding is kept, so setters still reach the views after a re-attach. A view
            // detached without ever being attached is left as is; otherwise it drops back to
            // CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
        }
    }

    fun setInitComment(comment: String?) {
        // Removing the watcher before setText means the starting comment does not reach
        // onMessageChange; initListener then attaches a new one.
        runCatching { binding?.commentInput?.removeTextChangedListener(commentTextWatcher) }
        binding?.commentInput?.setText(comment)
        // With the watcher off, the clear button is set here; a null or whitespace-only comment
        // hides it but keeps its space.
        binding?.clearInput?.visibleElseInvisible(comment?.isNotBlank() ?: false)
        initListener()
    }

    fun setInitHistory(history: List<String>) {
        // setNewList replaces the whole list; an empty history hides the history group entirely,
        // so it takes no space.
        itemAdapter?.setNewList(history.map { CommentHistoryItem(it) })
        adapter?.notifyAdapterDataSetChanged()
        binding?.historyGroup?.visibleElseGone(history.isNotEmpty())
    }

    private fun initViews() {
        initListener()
        binding?.clearInput?.setOnClickListener {
            binding?.commentInput?.text?.clear()
        }
        binding?.doneButton?.setOnClickListener {
            listener?.onDoneClick()
        }
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        itemAdapter = ItemAdapter()
        // The non-null assertion holds because itemAdapter was assigned on the line above.
        adapter = FastAdapter.with(itemAdapter!!)

        binding?.historyList?.layoutManager = layoutManager
        binding?.historyList?.itemAnimator = SlideRightAlphaAnimator()
        binding?.historyList?.adapter = adapter
        // setText here fires the watcher, so the listener gets onMessageChange with the chosen
        // text; the cursor goes to the end, and returning true marks the click as handled.
        adapter?.onClickListener = { _, _, item, _ ->
            binding?.commentInput?.setText(item.comment)
            binding?.commentInput?.setSelection(item.comment.length)
            true
        }
    }

    private fun initListener() {
        // Drop the previous watcher so only one stays attached
        runCatching { binding?.commentInput?.removeTextChangedListener(commentTextWatcher) }
        // The watcher is stored so the next call can remove it; if binding is null, nothing is
        // attached and the field stays null.
        commentTextWatcher = binding?.commentInput?.let { editText ->
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    listener?.onMessageChange(s?.toString() ?: "")
                    binding?.clearInput?.visibleElseInvisible(s?.isNotBlank() ?: false)
                }
            }.also {
                editText.addTextChangedListener(it)
            }
        }
    }
}
