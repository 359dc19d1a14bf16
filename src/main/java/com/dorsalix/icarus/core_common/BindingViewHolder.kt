/*
 * Holds a RecyclerView row view together with its ViewBinding, which the given factory builds once
 * from that view.
 */
package com.dorsalix.icarus.core_common

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BindingViewHolder<BINDING : ViewBinding>(
    view: View,
    bindingFactory: (View) -> BINDING
) : RecyclerView.ViewHolder(view) {
    val binding = bindingFactory(view)
}
