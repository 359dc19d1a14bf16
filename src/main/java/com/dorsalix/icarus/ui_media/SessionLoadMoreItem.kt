/*
 * Adds a fixed load-more row to a session list: it only inflates its own layout and binds no data,
 * so every instance looks the same.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.ui_media.databinding.ItemSessionLoadMoreBinding

class SessionLoadMoreItem : AbstractBindingItem<ItemSessionLoadMoreBinding>() {

    override val type: Int = R.id.item_session_load_more

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemSessionLoadMoreBinding.inflate(inflater, parent,false)
}
