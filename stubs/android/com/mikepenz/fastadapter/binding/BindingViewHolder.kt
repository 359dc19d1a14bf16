// Stand-in for com.mikepenz:fastadapter-extensions-binding (not served here): the view holder of
// an AbstractBindingItem, keeping its binding.
package com.mikepenz.fastadapter.binding

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

open class BindingViewHolder<Binding : ViewBinding>(val binding: Binding) :
    RecyclerView.ViewHolder(binding.root)
