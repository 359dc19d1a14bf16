/*
 * Shows one session header row in a FastAdapter list and fills its name label from the session
 * header model each time the row is bound.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.core_sdk_architecture.media.models.SessionItemModel
import com.dorsalix.icarus.core_sdk_architecture.media.util.displayHeader
import com.dorsalix.icarus.ui_media.databinding.ItemSessionHeaderBinding

class SessionHeaderItem(
    var sessionHeader: SessionItemModel.SessionHeaderModel
) : AbstractBindingItem<ItemSessionHeaderBinding>() {

    /**
     * FastAdapter keys view creation and recycling on this id, so it must stay distinct from the
     * other item types.
     */
    override val type: Int = R.id.item_session_header

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemSessionHeaderBinding.inflate(inflater, parent,false)

    override fun bindView(binding: ItemSessionHeaderBinding, payloads: List<Any>) {
        super.bindView(binding, payloads)
        // The label is only set here, so a new sessionHeader model shows up after the item is
        // bound again.
        binding.sessionName.text = sessionHeader.displayHeader(binding.root.context)
    }
}
