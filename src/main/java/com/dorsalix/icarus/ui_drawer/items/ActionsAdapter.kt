/*
 * Shows custom remote-control button commands as labelled rows, marks the row equal to selected
 * with an icon, and reports taps by position. Callers assign items and selected directly, and rows
 * read both only when they are bound. The click callback receives the index into items, so the
 * caller maps it back to a command.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.ui.visibleElseInvisible
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomButtonsSpinnerItemBinding

class ActionsAdapter(
    val onItemClick: (Int) -> Unit
) : RecyclerView.Adapter<ActionsAdapter.ViewHolder>() {

    var selected: CustomRCButtonCommand? = null
    var items: List<CustomRCButtonCommand> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemCustomButtonsSpinnerItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A row is marked only when its command equals selected, so a null selected marks no row.
        holder.bind(selected == items[position], items[position])
        // Only the label is clickable, and tapping it passes the position this row was bound at.
        holder.binding.label.setOnClickListener {
            onItemClick(position)
        }
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(
        val binding: ItemCustomButtonsSpinnerItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {
        fun bind(isSelected: Boolean, item: CustomRCButtonCommand) = with(binding) {
            label.setText(root.context.getString(item.visibleNameRes()))
            selectedIcon.visibleElseInvisible(isSelected)
        }
    }

}
