/*
 * Shows an error row in a session list using the shared error layout, filling its label from the
 * model's error value.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.ui_media.databinding.ItemSessionErrorBinding

class SessionErrorItem(val model: SessionItemModel.SessionErrorModel) :
    AbstractBindingItem<ItemSessionErrorBinding>() {

    override val type: Int get() = R.id.item_session_error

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
        // Which TextView.setText overload runs depends on the declared type of model.error.
        binding.errorLabel.setText(model.error)
    }

}
