/*
 * Turns lists of active and snoozed device health messages plus a history of past messages into
 * one flat row list for a RecyclerView popup. The constructor and updateData fill the backing
 * lists, and rebuildRows turns them into Row entries. The view type of each row picks which holder
 * is inflated and bound. The snooze and unsnooze buttons move a message between the two lists
 * inside the adapter, rebuild and redraw the rows, and only then pass the message's key to the
 * caller's callback.
 */
package com.dorsalix.icarus.ui_common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.extensions.colorRes
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyDeviceHealthMessage
import com.dorsalix.icarus.core_models.local.DeviceHealthHistoryEntry
import com.dorsalix.icarus.ui_common.databinding.ItemDeviceHealthEmptyBinding
import com.dorsalix.icarus.ui_common.databinding.ItemDeviceHealthHistoryBinding
import com.dorsalix.icarus.ui_common.databinding.ItemDeviceHealthMessageBinding
import com.dorsalix.icarus.ui_common.databinding.ItemDeviceHealthSectionHeaderBinding
import com.dorsalix.icarus.ui_common.databinding.ItemDeviceHealthSnoozedBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * activeMessages and snoozedMessages are copied into mutable lists, but history is kept as the
 * given reference; onSnooze and onUnsnooze receive the key built by snoozeKeyOf.
 */
class DeviceHealthPopupAdapter(
    activeMessages: List<AutoflyDeviceHealthMessage>,
    snoozedMessages: List<AutoflyDeviceHealthMessage>,
    private var history: List<DeviceHealthHistoryEntry>,
    private val onSnooze: (key: String) -> Unit,
    private val onUnsnooze: (key: String) -> Unit,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One entry per visual row; Header holds Android resource ids rather than text, and Empty
     * stands in for the active section when it has no messages.
     */
    sealed class Row {
        data class Header(val titleRes: Int, val iconRes: Int, val withTopDivider: Boolean = false) : Row()
        data class Active(val message: AutoflyDeviceHealthMessage, val key: String) : Row()
        data class Snoozed(val message: AutoflyDeviceHealthMessage, val key: String) : Row()
        data class History(val entry: DeviceHealthHistoryEntry) : Row()
        data object Empty : Row()
    }

    /**
     * Each constant must map to the same Row subtype in getItemViewType and the same holder in
     * onCreateViewHolder.
     */
    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_ACTIVE = 1
        private const val TYPE_SNOOZED = 2
        private const val TYPE_HISTORY = 3
        private const val TYPE_EMPTY = 4
    }

    /**
     * Copying lets the snooze buttons reorder messages without changing the caller's lists.
     */
    private val activeList = activeMessages.toMutableList()
    private val snoozedList = snoozedMessages.toMutableList()
    /**
     * Derived from the three lists; must be rebuilt after any change to them and before notifying
     * the RecyclerView.
     */
    private val rows = mutableListOf<Row>()
    /**
     * Time of day only, with no date, so history entries from different days show the same kind of
     * stamp.
     */
    private val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    init {
        // Rows must exist before the RecyclerView first asks for getItemCount.
        rebuildRows()
    }

    /**
     * Section order is active (or Empty), then snoozed, then history; for example 0 active, 2
     * snoozed and 0 history yields Empty, snoozed Header, Snoozed, Snoozed, which is 4 rows.
     */
    private fun rebuildRows() {
        rows.clear()

        if (activeList.isNotEmpty()) {
            rows.add(Row.Header(R.string.health_popup_section_active, R.drawable.ic_notifications_active))
            activeList.forEach { rows.add(Row.Active(it, snoozeKeyOf(it))) }
        } else {
            rows.add(Row.Empty)
        }

        if (snoozedList.isNotEmpty()) {
            rows.add(Row.Header(R.string.health_popup_section_snoozed, R.drawable.ic_notifications_paused, withTopDivider = true))
            snoozedList.forEach { rows.add(Row.Snoozed(it, snoozeKeyOf(it))) }
        }

        if (history.isNotEmpty()) {
            rows.add(Row.Header(R.string.health_popup_section_history, R.drawable.ic_history, withTopDivider = true))
            history.forEach { rows.add(Row.History(it)) }
        }
    }

    /**
     * Replaces every list and redraws all rows; any row being shown by a holder is rebound from
     * the new lists.
     */
    fun updateData(
        activeMessages: List<AutoflyDeviceHealthMessage>,
        snoozedMessages: List<AutoflyDeviceHealthMessage>,
        newHistory: List<DeviceHealthHistoryEntry>,
    ) {
        activeList.clear()
        activeList.addAll(activeMessages)
        snoozedList.clear()
        snoozedList.addAll(snoozedMessages)
        history = newHistory
        rebuildRows()
        notifyDataSetChanged()
    }

    // Falls back to the title when the message has no information code.
    private fun snoozeKeyOf(msg: AutoflyDeviceHealthMessage): String =
        msg.informationCode ?: msg.title

    /**
     * Exhaustive over the sealed Row, so a new subtype fails to compile here until it is given a
     * type.
     */
    override fun getItemViewType(position: Int): Int = when (rows[position]) {
        is Row.Header -> TYPE_HEADER
        is Row.Active -> TYPE_ACTIVE
        is Row.Snoozed -> TYPE_SNOOZED
        is Row.History -> TYPE_HISTORY
        is Row.Empty -> TYPE_EMPTY
    }

    override fun getItemCount(): Int = rows.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderVH(ItemDeviceHealthSectionHeaderBinding.inflate(inflater, parent, false))
            TYPE_ACTIVE -> ActiveVH(ItemDeviceHealthMessageBinding.inflate(inflater, parent, false))
            TYPE_SNOOZED -> SnoozedVH(ItemDeviceHealthSnoozedBinding.inflate(inflater, parent, false))
            TYPE_HISTORY -> HistoryVH(ItemDeviceHealthHistoryBinding.inflate(inflater, parent, false))
            else -> EmptyVH(ItemDeviceHealthEmptyBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The casts hold because onCreateViewHolder built each holder for the type getItemViewType
        // reported at the same position.
        when (val row = rows[position]) {
            is Row.Header -> (holder as HeaderVH).bind(row)
            is Row.Active -> (holder as ActiveVH).bind(row)
            is Row.Snoozed -> (holder as SnoozedVH).bind(row)
            is Row.History -> (holder as HistoryVH).bind(row)
            is Row.Empty -> (holder as EmptyVH).bind()
        }
    }

    /**
     * Not inner, since a header needs no adapter state.
     */
    class HeaderVH(private val b: ItemDeviceHealthSectionHeaderBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(row: Row.Header) {
            b.headerText.setText(row.titleRes)
            b.headerIcon.setImageResource(row.iconRes)
            b.divider.visibleElseGone(row.withTopDivider)
        }
    }

    /**
     * Inner so the snooze button can change the adapter's lists and rows.
     */
    inner class ActiveVH(private val b: ItemDeviceHealthMessageBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(row: Row.Active) {
            b.titleText.text = row.message.title
            // A message with no warningLevel is drawn in R.color.white_40.
            b.titleText.setTextColor(
                b.root.context.color(
                    row.message.warningLevel?.colorRes() ?: R.color.white_40
                )
            )

            val description = row.message.description
            if (!description.isNullOrBlank()) {
                b.descriptionText.text = description
                b.descriptionText.visibility = View.VISIBLE
            } else {
                b.descriptionText.visibility = View.GONE
            }

            b.snoozeButton.setOnClickListener {
                // A holder with no adapter position is not tied to a current row, so its click is
                // ignored.
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // The row captured at bind time is used; remove drops the first element equal to
                // the message, and the message goes to the top of the snoozed section.
                activeList.remove(row.message)
                snoozedList.add(0, row.message)
                rebuildRows()
                notifyDataSetChanged()
                // The callback runs after the local move, so the popup changes before the caller
                // reacts.
                onSnooze(row.key)
            }
        }
    }

    inner class SnoozedVH(private val b: ItemDeviceHealthSnoozedBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(row: Row.Snoozed) {
            // The status strip uses the same warning colour and fallback as the active title text.
            b.snoozeStatusIndicator.setBackgroundColor(
                b.root.context.color(
                    row.message.warningLevel?.colorRes() ?: R.color.white_40
                )
            )
            b.titleText.text = row.message.title

            val description = row.message.description
            if (!description.isNullOrBlank()) {
                b.descriptionText.text = description
                b.descriptionText.visibility = View.VISIBLE
            } else {
                b.descriptionText.visibility = View.GONE
            }

            b.unsnoozeButton.setOnClickListener {
                if (bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                // Mirrors the snooze button: the message goes back to the top of the active
                // section, then onUnsnooze gets the key.
                snoozedList.remove(row.message)
                activeList.add(0, row.message)
                rebuildRows()
                notifyDataSetChanged()
                onUnsnooze(row.key)
            }
        }
    }

    /**
     * History rows show text and a time only, with no colour or buttons.
     */
    inner class HistoryVH(private val b: ItemDeviceHealthHistoryBinding) : RecyclerView.ViewHolder(b.root) {
        fun bind(row: Row.History) {
            b.titleText.text = row.entry.message.title
            // The timestamp is read as epoch milliseconds and shown in the device's default time
            // zone.
            b.timestampText.text = timeFormat.format(Date(row.entry.timestamp))
            val description = row.entry.message.description
            if (!description.isNullOrBlank()) {
                b.descriptionText.text = description
                b.descriptionText.visibility = View.VISIBLE
            } else {
                b.descriptionText.visibility = View.GONE
            }
        }
    }

    class EmptyVH(b: ItemDeviceHealthEmptyBinding) : RecyclerView.ViewHolder(b.root) {
        /**
         * The empty layout is static, so there is nothing to bind.
         */
        fun bind() {}
    }
}
