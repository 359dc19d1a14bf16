/*
 * A drawer list item that lets the user pick which command each remote-controller button runs. The
 * constructor's per-button command names go into a map keyed by button event, with null turned
 * into NONE. Binding shows one chip per button and a vertical list of every command. Tapping a
 * chip changes selectedButton and re-highlights the list. Tapping a command reports the (button,
 * command name) pair through commandChangeCallback and stores it in the map. Constructor flags
 * hide the C3, five-way and L/R chips and show a collapsible five-way info section whose button
 * opens the system settings screen.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.C1
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.C2
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.C3
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.FIVE_D_DOWN
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.FIVE_D_LEFT
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.FIVE_D_PRESS
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.FIVE_D_RIGHT
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.FIVE_D_UP
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.L1
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.L2
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.L3
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.R1
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.R2
import com.dorsalix.icarus.core_models.local.AutoflyRCButtonEvent.R3
import com.dorsalix.icarus.core_models.local.CustomRCButtonCommand
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomButtonsMappingBinding

/**
 * The four boolean flags only control which views are visible. The command arguments are matched
 * against CustomRCButtonCommand command names. A name that matches no entry is still kept in the
 * map, but getCommandBaseOnSelectedButton resolves it to NONE, so the list then highlights NONE.
 */
class CustomRCItem(
    private val fiveDButtonEnable: Boolean = false,
    private val lrButtonsEnable: Boolean = false,
    private val c3ButtonEnable: Boolean = false,
    private val show5DButtonInfo: Boolean = false,
    c1CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    c2CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    c3CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    fiveDCurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    fiveDLeftCurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    fiveDRightCurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    fiveDUpCurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    fiveDDownCurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    l1CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    l2CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    l3CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    r1CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    r2CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    r3CurrentCommand: String? = CustomRCButtonCommand.NONE.commandName,
    private val commandChangeCallback: ((Pair<AutoflyRCButtonEvent, String>) -> Unit),
) : BaseDrawerItem<CustomRCItem, CustomRCItem.ViewHolder>() {

    /**
     * Created in bindView and replaced on every bind. The chip listeners and the adapter's own
     * callback read this property rather than capturing a local, so they always act on the adapter
     * from the latest bind. Nothing may touch it before the first bindView.
     */
    private lateinit var actionAdapter: ActionsAdapter

    override val layoutRes = R.layout.item_custom_buttons_mapping
    override val type = R.id.custom_mapping_item

    /**
     * This lives on the item, not the view holder, so the chosen button survives a rebind, and
     * bindView uses it to restore the chip highlight.
     */
    private var selectedButton = C1

    /**
     * Holds exactly one entry for each of the 14 buttons, so lookups by selectedButton always find
     * a key. It changes only when the user taps a command in the list.
     */
    private val commands = mutableMapOf<AutoflyRCButtonEvent, String>().apply {
        put(C1, c1CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(C2, c2CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(C3, c3CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(FIVE_D_PRESS, fiveDCurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(FIVE_D_RIGHT, fiveDRightCurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(FIVE_D_LEFT, fiveDLeftCurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(FIVE_D_UP, fiveDUpCurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(FIVE_D_DOWN, fiveDDownCurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(L1, l1CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(L2, l2CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(L3, l3CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(R1, r1CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(R2, r2CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
        put(R3, r3CurrentCommand ?: CustomRCButtonCommand.NONE.commandName)
    }

    /**
     * Any id not listed falls back to C1. In bindView, a chip with an unlisted id would therefore
     * be highlighted whenever C1 is the selected button.
     */
    private fun buttonBaseOnID(id: Int): AutoflyRCButtonEvent {
        return when (id) {
            R.id.c1Chip -> C1
            R.id.c2Chip -> C2
            R.id.c3Chip -> C3
            R.id.fiveDClickChip -> FIVE_D_PRESS
            R.id.fiveDLeftChip -> FIVE_D_LEFT
            R.id.fiveDRightChip -> FIVE_D_RIGHT
            R.id.fiveDUpChip -> FIVE_D_UP
            R.id.fiveDDownChip -> FIVE_D_DOWN
            R.id.l1Chip -> L1
            R.id.l2Chip -> L2
            R.id.l3Chip -> L3
            R.id.r1Chip -> R1
            R.id.r2Chip -> R2
            R.id.r3Chip -> R3
            else -> C1
        }
    }

    /**
     * Scans the entries in declared order and returns the first one whose commandName equals the
     * stored string. For example, a stored name that no entry has yields NONE.
     */
    private fun getCommandBaseOnSelectedButton(): CustomRCButtonCommand {
        return CustomRCButtonCommand.entries.firstOrNull {
            commands[selectedButton] == it.commandName
        } ?: CustomRCButtonCommand.NONE
    }

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(
        holder: ViewHolder,
        payloads: List<Any>,
    ) {
        super.bindView(holder, payloads)
        holder.itemView.id = hashCode()

        // Each bind highlights the chip for the button that selectedButton holds.
        holder.chips.forEach { chip ->
            chip.markChipSelected(
                holder.itemView.context,
                isSelected = buttonBaseOnID(chip.id) == selectedButton,
            )
        }

        // The callback's argument is used as an index into CustomRCButtonCommand.entries. The
        // order of steps matters: the caller is told first, then the map is updated, and only then
        // is the highlight recomputed from the map. That makes the list show what was stored
        // before the whole list is redrawn.
        actionAdapter = ActionsAdapter {
            commandChangeCallback(Pair(selectedButton, CustomRCButtonCommand.entries[it].commandName))
            commands[selectedButton] = CustomRCButtonCommand.entries[it].commandName
            actionAdapter.selected = getCommandBaseOnSelectedButton()
            actionAdapter.notifyDataSetChanged()
        }.apply {
            // The list is given the entries in declared order, which keeps adapter positions
            // aligned with the entries[it] lookups in the callback above.
            items = CustomRCButtonCommand.entries
            selected = getCommandBaseOnSelectedButton()
        }

        holder.binding.actionsList.layoutManager = LinearLayoutManager(
            holder.itemView.context,
            RecyclerView.VERTICAL,
            false,
        )
        holder.binding.actionsList.adapter = actionAdapter

        // When the five-way or L/R flags are false, those chips are set to GONE. When the flags
        // are true, the chips keep whatever visibility they already have.
        holder.binding.c3Chip.visibleElseGone(c3ButtonEnable)
        if (!fiveDButtonEnable) {
            listOf(
                holder.binding.fiveDClickChip,
                holder.binding.fiveDLeftChip,
                holder.binding.fiveDRightChip,
                holder.binding.fiveDUpChip,
                holder.binding.fiveDDownChip,
            ).forEach { chip ->
                chip.visibility = View.GONE
            }
        }
        if (!lrButtonsEnable) {
            listOf(
                holder.binding.l1Chip,
                holder.binding.l2Chip,
                holder.binding.l3Chip,
                holder.binding.r1Chip,
                holder.binding.r2Chip,
                holder.binding.r3Chip,
            ).forEach { chip ->
                chip.visibility = View.GONE
            }
        }


        // The same kind of listener is attached to all 14 chips, including hidden ones.
        listOf(
            holder.binding.c1Chip,
            holder.binding.c2Chip,
            holder.binding.c3Chip,
            holder.binding.fiveDClickChip,
            holder.binding.fiveDLeftChip,
            holder.binding.fiveDRightChip,
            holder.binding.fiveDUpChip,
            holder.binding.fiveDDownChip,
            holder.binding.l1Chip,
            holder.binding.l2Chip,
            holder.binding.l3Chip,
            holder.binding.r1Chip,
            holder.binding.r2Chip,
            holder.binding.r3Chip,
        ).forEach { chip ->
            chip.setOnClickListener {
                // Clearing every chip and then marking only the tapped one keeps exactly one chip
                // highlighted. The list is then refreshed to show the command mapped to the newly
                // selected button.
                selectedButton = buttonBaseOnID(it.id)
                holder.chips.forEach { markedChip ->
                    markedChip.markChipSelected(holder.itemView.context, false)
                }
                (it as Chip).markChipSelected(holder.itemView.context, true)
                actionAdapter.selected = getCommandBaseOnSelectedButton()
                actionAdapter.notifyDataSetChanged()
            }
        }

        // info for 5d button
        holder.binding.fiveDInfoLeftImage.visibleElseGone(show5DButtonInfo)
        // These six views appear or disappear together, driven only by show5DButtonInfo.
        holder.binding.fiveDInfoLabel.visibleElseGone(show5DButtonInfo)
        holder.binding.fiveDInfoRightImage.visibleElseGone(show5DButtonInfo)
        holder.binding.fiveDInfoSeparator.visibleElseGone(show5DButtonInfo)
        holder.binding.spaceAfterFiveDInfo.visibleElseGone(show5DButtonInfo)
        holder.binding.spaceAfterFiveDSeparator.visibleElseGone(show5DButtonInfo)

        // Toggles on the description's current state: if it is GONE, both the description and the
        // settings button become VISIBLE and the arrow rotates to 0°. Otherwise both become GONE
        // and the arrow rotates to 180°. The description and the button therefore always share one
        // visibility.
        val fiveDButtonVisibilityChange =  View.OnClickListener {
            val targetVisibility =
                if (holder.binding.fiveDInfoDescription.visibility == View.GONE) View.VISIBLE else View.GONE

            holder.binding.fiveDInfoDescription.visibility = targetVisibility
            holder.binding.openSettingsButton.visibility = targetVisibility
            holder.binding.fiveDInfoRightImage.rotation =
                if (targetVisibility == View.VISIBLE) 0f else 180f
        }
        // The label and both images share a single listener, so tapping any of them toggles the
        // same section.
        holder.binding.fiveDInfoLabel.setOnClickListener(fiveDButtonVisibilityChange)
        holder.binding.fiveDInfoLeftImage.setOnClickListener(fiveDButtonVisibilityChange)
        holder.binding.fiveDInfoRightImage.setOnClickListener(fiveDButtonVisibilityChange)

        // Opens the device's main system settings screen using the item view's context.
        holder.binding.openSettingsButton.setOnClickListener {
            val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
            holder.itemView.context.startActivity(intent)
        }
    }

    /**
     * The selected style is a blue chip with white text and the unselected style is the reverse.
     * The chip's isSelected state is set at the same time, so it stays in step with the colours.
     */
    private fun Chip.markChipSelected(context: Context, isSelected: Boolean) {
        this.isSelected = isSelected
        this.setChipBackgroundColor(
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    if (isSelected) R.color.autofly_blue else R.color.white,
                ),
            ),
        )
        this.setTextColor(
            ContextCompat.getColor(
                context,
                if (isSelected) R.color.white else R.color.autofly_blue,
            ),
        )
    }

    class ViewHolder(view: View) :
        BindingViewHolder<ItemCustomButtonsMappingBinding>(view, ItemCustomButtonsMappingBinding::bind) {
        /**
         * Builds a new list from the binding on each access, in the same button order as the
         * listener list in bindView.
         */
        val chips: List<Chip>
            get() = listOf(
                binding.c1Chip,
                binding.c2Chip,
                binding.c3Chip,
                binding.fiveDClickChip,
                binding.fiveDLeftChip,
                binding.fiveDRightChip,
                binding.fiveDUpChip,
                binding.fiveDDownChip,
                binding.l1Chip,
                binding.l2Chip,
                binding.l3Chip,
                binding.r1Chip,
                binding.r2Chip,
                binding.r3Chip,
            )
    }

}
