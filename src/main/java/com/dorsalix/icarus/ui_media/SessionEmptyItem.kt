/*
 * Shows the empty state of a session list using the shared error layout, with its label taken from
 * the model's string resource. It declares its own view type id, so the adapter keeps it apart
 * from error rows that use the same binding.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.ui_media.databinding.ItemSessionErrorBinding

class SessionEmptyItem(val model: SessionItemModel.SessionEmptyModel) :
    AbstractBindingItem<ItemSessionErrorBinding>() {

    override val type: Int get() = R.id.item_session_empty

    override fun createBinding(
        inflater: LayoutInflater,
        parent: ViewGroup?,
    ): ItemSessionErrorBinding {
        return ItemSessionErrorBinding.inflate(inflater, parent, false)
    }

    override fun bindView(
        binding: ItemSessionErrorBinding,
        payloads: List<Any>,
    ) {
        super.bindView(binding, payloads)
        // getText returns a CharSequence, so any styling in the string resource is kept.
        binding.errorLabel.text = binding.root.context.getText(model.stringRes)
    }
}
