// Stand-in for com.mikepenz:fastadapter-extensions-binding, which Maven does not serve here: a
// FastAdapter item whose view holder holds a ViewBinding. Only the members the app calls.
package com.mikepenz.fastadapter.binding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.mikepenz.fastadapter.IItemVHFactory
import com.mikepenz.fastadapter.items.BaseItem

abstract class AbstractBindingItem<Binding : ViewBinding> : BaseItem<BindingViewHolder<Binding>>(),
    IItemVHFactory<BindingViewHolder<Binding>> {

    abstract fun createBinding(inflater: LayoutInflater, parent: ViewGroup? = null): Binding

    open fun bindView(binding: Binding, payloads: List<Any>) {}

    open fun unbindView(binding: Binding) {}

    override fun bindView(holder: BindingViewHolder<Binding>, payloads: List<Any>) {
        super.bindView(holder, payloads)
        bindView(holder.binding, payloads)
    }

    override fun unbindView(holder: BindingViewHolder<Binding>) {
        super.unbindView(holder)
        unbindView(holder.binding)
    }

    override fun getViewHolder(parent: ViewGroup): BindingViewHolder<Binding> =
        BindingViewHolder(createBinding(LayoutInflater.from(parent.context), parent))
}
