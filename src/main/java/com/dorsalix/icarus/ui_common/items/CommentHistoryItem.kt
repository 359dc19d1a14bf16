/*
 * Shows one comment string as a FastAdapter row: createBinding inflates the row once and bindView
 * writes the text into its label.
 */
package com.dorsalix.icarus.ui_common.items

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.ui_common.R
import com.dorsalix.icarus.ui_common.databinding.ItemCommentHistoryBinding

class CommentHistoryItem(val comment: String) : AbstractBindingItem<ItemCommentHistoryBinding>() {
    override val type: Int
        get() = R.id.item_comment_history_item

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?): ItemCommentHistoryBinding =
        ItemCommentHistoryBinding.inflate(inflater, parent, false)

    override fun bindView(binding: ItemCommentHistoryBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // Text is set on every bind because recycled rows keep the last comment.
        binding.label.text = comment
    }
}
