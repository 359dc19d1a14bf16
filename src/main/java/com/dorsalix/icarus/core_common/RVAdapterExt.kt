/*
 * Diffs two lists with DiffUtil on the calling thread and sends the resulting insert, remove, move
 * and change notifications to this adapter; compare decides item identity.
 */
package com.dorsalix.icarus.core_common

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

fun <T> RecyclerView.Adapter<*>.autoNotify(oldList: List<T>, newList: List<T>, compare: (T, T) -> Boolean) {
    val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
        override fun areItemsTheSame(x: Int, y: Int): Boolean {
            return compare(oldList[x], newList[y])
        }

        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areContentsTheSame(x: Int, y: Int): Boolean {
            // Contents are compared with equals, so an item is reported as changed only when it no
            // longer equals its old version.
            return oldList[x] == newList[y]
        }
    })
    diff.dispatchUpdatesTo(this)
}
