/*
 * Adds a fixed loading row to a session list: it inflates its own layout, binds no data and
 * carries no state of its own.
 */
package com.dorsalix.icarus.ui_media

import android.view.LayoutInflater
import android.view.ViewGroup
import com.mikepenz.fastadapter.binding.AbstractBindingItem
import com.dorsalix.icarus.ui_media.databinding.ItemSessionLoadingBinding

class SessionLoadingItem : AbstractBindingItem<ItemSessionLoadingBinding>() {

    override val type: Int = R.id.item_session_loading

    override fun createBinding(inflater: LayoutInflater, parent: ViewGroup?) =
        ItemSessionLoadingBinding.inflate(inflater, parent,false)
}
