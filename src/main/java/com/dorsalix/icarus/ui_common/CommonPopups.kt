/*
 * Builds and shows popup windows tied to an anchor view: single-choice lists, a read-only text
 * list, an info box with optional buttons, and live panels for device health, air sensing,
 * GPS/RTK, battery and IoT status. Each show function inflates a binding, wraps it with the popup
 * extension, fills it and measures the root. All but the text list pass the measured size to
 * popupOffsetByPosition before calling showAsDropDown. The live panels render the StateFlow's
 * current value once before showing. They then launch a collector in the caller's scope that
 * reapplies each state while the popup is showing, and the dismiss listener cancels that job. The
 * internal apply functions let the same rendering code serve the first state and every later one.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.color
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_common.ui.visible
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AirSenseLevel
import com.dorsalix.icarus.core_models.local.AirSenseWidgetState
import com.dorsalix.icarus.core_models.local.BatteryWidgetState
import com.dorsalix.icarus.core_models.local.DeviceHealthAndStatusState
import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.IotState
import com.dorsalix.icarus.core_models.local.IotStatusType
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState
import com.dorsalix.icarus.core_models.local.RtkConnectionState
import com.dorsalix.icarus.core_models.local.RtkPositioningSolution
import com.dorsalix.icarus.ui_common.databinding.ItemSimpleTextBinding
import com.dorsalix.icarus.ui_common.databinding.ItemSingleSelectBinding
import com.dorsalix.icarus.ui_common.databinding.PopupAirSenseBinding
import com.dorsalix.icarus.ui_common.databinding.PopupBatteryBinding
import com.dorsalix.icarus.ui_common.databinding.PopupDeviceHealthMessagesBinding
import com.dorsalix.icarus.ui_common.databinding.PopupGpsSignalBinding
import com.dorsalix.icarus.ui_common.databinding.PopupInfoWithActionsBinding
import com.dorsalix.icarus.ui_common.databinding.PopupIotBinding
import com.dorsalix.icarus.ui_common.databinding.PopupSingleSelectBinding
import com.dorsalix.icarus.ui_common.databinding.ViewBatteryInfoBinding
import com.dorsalix.icarus.ui_common.items.PopupModelSimpleItem
import com.dorsalix.icarus.ui_common.items.PopupModelSimpleItemHeader
import com.dorsalix.icarus.ui_common.items.PopupModelSimpleItemSeparator
import com.dorsalix.icarus.ui_common.items.PopupSimpleItem
import com.dorsalix.icarus.ui_common.items.PopupSimpleTextItem
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.select.getSelectExtension
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/** Feeds IoT state updates into the popup; never returns since a StateFlow never completes. */
suspend fun collectIotState(
    iotStateFlow: StateFlow<IotState>,
    popupWindow: PopupWindow,
    ctx: Context,
    binding: PopupIotBinding,
): Nothing = iotStateFlow.collect(IotStateCollector(popupWindow, ctx, binding))

/**
 * Keeps no state of its own. Every show function reads its context from the anchor and returns
 * early, showing nothing, when anchor.inflater() yields null. Those that return a PopupWindow
 * return null in that case.
 */
object CommonPopups {

    /**
     * Returns the x/y offsets for showing a popup of the given size as a drop-down of [anchor],
     * shifted back so that it does not run past the right or bottom edge of the screen.
     */
    fun popupOffsetByPosition(
        popupWidth: Int,
        popupHeight: Int,
        anchor: View,
        xOffset: Int,
        yOffset: Int
    ): Pair<Int, Int> {
        // The result is a pair of offsets for showAsDropDown, not a screen position. Each is the
        // caller's offset, reduced by however far the estimated popup runs past the right or
        // bottom screen edge.
        val displayMetrics = anchor.context.resources.displayMetrics
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val anchorX = location[0]
        val anchorY = location[1]

        val screenWidth = displayMetrics.widthPixels
        val screenHeight = displayMetrics.heightPixels

        // Estimated left edge of the popup: the anchor's screen x plus the offset, minus half the
        // anchor's width.
        val dropdownX = anchorX + xOffset - anchor.width / 2
        // This is the estimated bottom edge, not the top: anchor bottom plus offset plus the whole
        // popup height. The bottom-edge check below compares this value directly with the screen
        // height.
        val dropdownY = anchorY + anchor.height + yOffset + popupHeight // Place below anchor

        // Adjust X if the dropdown is off-screen
        val adjustedX = if (dropdownX + popupWidth >= screenWidth) {
            xOffset + -(dropdownX + popupWidth - screenWidth)
        } else {
            xOffset
        }

        // Adjust Y if the dropdown is off-screen
        val adjustedY = if (dropdownY >= screenHeight) {
            yOffset + -(dropdownY - screenHeight)
        } else {
            yOffset
        }

        // Only overflow past the right or bottom edge changes an offset. A popup that fits gets
        // the caller's offsets back unchanged.
        return adjustedX to adjustedY
    }

    fun showSingleSelectPopup(
        anchor: View,
        values: List<String>,
        disabledValues: List<String> = emptyList(),
        initValuePosition: Int,
        xOffset: Int = 0,
        yOffset: Int = 0,
        isDarkStyle: Boolean = true,
        withIcon: Boolean = false,
        iconRes: Int = R.drawable.ic_done_24px,
        selectedColor: Int = R.color.autofly_green,
        selectedCallback: (Int?) -> Unit
    ) {
        // Without an inflater nothing is shown and selectedCallback is never invoked.
        val inflater = anchor.inflater() ?: return
        val binding = PopupSingleSelectBinding.inflate(inflater)
        // The dismiss listener reports null to selectedCallback, so closing the popup without
        // picking a row still reaches the caller.
        val popup = binding.popup(
            onDismissListener = { selectedCallback(null) }
        )

        val adapter = FastItemAdapter<PopupSimpleItem>()
        // Selection is turned off so taps do not toggle the rows' selected state. The marked row
        // comes only from isSelected, set once when the items are built.
        adapter.getSelectExtension().isSelectable = false

        // position is the adapter position. Items are mapped one-to-one and in order from values,
        // so it equals the index into values. Returning false leaves the click unconsumed.
        adapter.onClickListener = { _, _, _, position ->
            selectedCallback(position)
            popup.dismiss()
            false
        }

        // Dark style pairs a dark card with light text (isLightText follows isDarkStyle);
        // otherwise the card is white.
        binding.cardContainer.setCardBackgroundColor(
            binding.cardContainer.context.color(
                if (isDarkStyle) R.color.autofly_black2 else R.color.white
            )
        )

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(anchor.context, LinearLayoutManager.VERTICAL, false)

        // Disabled rows are matched by string equality, so every row whose text equals a disabled
        // value is disabled. An initValuePosition outside the list, such as -1, leaves no row
        // marked.
        val items = values.mapIndexed { index, value ->
            PopupSimpleItem(
                item = value,
                isLightText = isDarkStyle,
                selectedColor = selectedColor,
                withIcon = withIcon,
                iconRes = iconRes,
                isDisabled = disabledValues.contains(value)
            ).apply {
                isSelected = index == initValuePosition
            }
        }
        adapter.setNewList(items)

        // Measure layout
        val rootLayoutSpec =
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        // Unspecified specs on both axes give the root its natural width, which is used as
        // popupWidth. The height passed for placement is instead estimated from one sample row
        // below.
        binding.root.measure(rootLayoutSpec, rootLayoutSpec)
        popup.width = LinearLayout.LayoutParams.WRAP_CONTENT
        popup.height = LinearLayout.LayoutParams.WRAP_CONTENT

        // Update popup height
        val popupHeight = measureSingleSelectRecyclerHeight(
            itemCount = values.size,
            inflater = inflater
        ).coerceAtMost(
            popup.contentView.context.resources.getDimensionPixelSize(R.dimen.max_popup_height)
        )

        // Show popup
        val (popupXOffset, popupYOffset) = popupOffsetByPosition(
            popupWidth = binding.root.measuredWidth,
            popupHeight = popupHeight,
            anchor = anchor,
            xOffset = xOffset,
            yOffset = yOffset
        )

        // The popup drops below the anchor, moved left or up by any overflow popupOffsetByPosition
        // found.
        popup.showAsDropDown(
            anchor,
            popupXOffset,
            popupYOffset,
        )
    }

    // Shows a read-only list with no click handling and no callback. Unlike the other popups, it
    // is placed with showAtLocation at the anchor's x and y plus the offsets, and no screen-edge
    // correction is applied.
    fun showTextListPopup(
        anchor: View,
        values: List<String>,
        xOffset: Int = 0,
        yOffset: Int = 0,
        isDarkStyle: Boolean = true,
    ) {
        val inflater = anchor.inflater() ?: return
        val binding = PopupSingleSelectBinding.inflate(inflater)
        // No dismiss listener is passed, since there is no result to report.
        val popup = binding.popup()

        val adapter = FastItemAdapter<PopupSimpleTextItem>()
        binding.cardContainer.setCardBackgroundColor(
            binding.cardContainer.context.color(
                if (isDarkStyle) R.color.autofly_black2 else R.color.white
            )
        )

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(anchor.context, LinearLayoutManager.VERTICAL, false)

        val items = values.map {
            PopupSimpleTextItem(
                item = it,
                isLightText = isDarkStyle,
            )
        }
        adapter.setNewList(items)

        // Measure layout
        val rootLayoutSpec =
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        binding.root.measure(rootLayoutSpec, rootLayoutSpec)
        popup.width = LinearLayout.LayoutParams.WRAP_CONTENT
        popup.height = LinearLayout.LayoutParams.WRAP_CONTENT

        // Show popup
        popup.showAtLocation(
            anchor,
            Gravity.TOP or Gravity.START,
            (xOffset + anchor.x).toInt(),
            (yOffset + anchor.y).toInt()
        )
    }

    // Works like the string overload but with models. Rows are identified by id rather than by
    // index, and header and separator rows can be mixed in.
    fun showSingleSelectPopup(
        anchor: View,
        values: List<PopupItemModel>,
        disabledValues: List<PopupItemModel> = emptyList(),
        selectedItemId: String,
        xOffset: Int = 0,
        yOffset: Int = 0,
        itemVerticalPaddingRes: Int = R.dimen.default_padding,
        isDarkStyle: Boolean = true,
        withIcon: Boolean = false,
        iconRes: Int = R.drawable.ic_done_24px,
        selectedColor: Int = R.color.autofly_green,
        selectedCallback: (String?) -> Unit
    ) {
        val inflater = anchor.inflater() ?: return
        val binding = PopupSingleSelectBinding.inflate(inflater)
        val popup = binding.popup(
            onDismissListener = { selectedCallback(null) }
        )

        // The adapter holds mixed item types, so it is typed to IItem and clicks are filtered by
        // type.
        val adapter = FastItemAdapter<IItem<*>>()
        adapter.getSelectExtension().isSelectable = false

        // Only PopupModelSimpleItem rows report their model id and dismiss; taps on headers and
        // separators do nothing.
        adapter.onClickListener = { _, _, item, _ ->
            if (item is PopupModelSimpleItem) {
                selectedCallback(item.model.id)
                popup.dismiss()
            }
            false
        }

        binding.cardContainer.setCardBackgroundColor(
            binding.cardContainer.context.color(
                if (isDarkStyle) R.color.autofly_black2 else R.color.white
            )
        )

        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = LinearLayoutManager(anchor.context, LinearLayoutManager.VERTICAL, false)

        // The when has no else branch, so it must cover every PopupItemModel case. A new case
        // needs a branch here before this compiles.
        val items = values.map { item ->
            when (item) {
                is PopupItemModel.Header -> PopupModelSimpleItemHeader(
                    model = item,
                    isLightText = isDarkStyle,
                    verticalPaddingRes = itemVerticalPaddingRes
                )

                is PopupItemModel.Item -> PopupModelSimpleItem(
                    model = item,
                    isLightText = isDarkStyle,
                    selectedColor = selectedColor,
                    withIcon = withIcon,
                    iconRes = iconRes,
                    isDisabled = disabledValues.contains(item),
                    verticalPaddingRes = itemVerticalPaddingRes
                ).apply {
                    // Selection is matched by id, so every item whose id equals selectedItemId is
                    // marked. An id that matches nothing marks no row.
                    isSelected = item.id == selectedItemId
                }

                PopupItemModel.Separator -> PopupModelSimpleItemSeparator(
                    isLightText = isDarkStyle,
                )
            }
        }
        adapter.setNewList(items)

        // Measure layout
        val rootLayoutSpec =
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        binding.root.measure(rootLayoutSpec, rootLayoutSpec)
        popup.width = LinearLayout.LayoutParams.WRAP_CONTENT
        popup.height = LinearLayout.LayoutParams.WRAP_CONTENT

        // Update popup height
        val popupHeight = measureSingleSelectRecyclerHeight(
            itemCount = values.size,
            inflater = inflater
        ).coerceAtMost(
            popup.contentView.context.resources.getDimensionPixelSize(R.dimen.max_popup_height)
        )

        // Show popup
        val (popupXOffset, popupYOffset) = popupOffsetByPosition(
            popupWidth = binding.root.measuredWidth,
            popupHeight = popupHeight,
            anchor = anchor,
            xOffset = xOffset,
            yOffset = yOffset
        )

        popup.showAsDropDown(
            anchor,
            popupXOffset,
            popupYOffset,
        )
    }

    // Shows a title and description with an optional icon and up to two buttons. Both buttons
    // close the popup after running their callback.
    fun showInfoWithActionsPopup(
        anchor: View,
        title: String,
        description: String,
        xOffset: Int = 0,
        yOffset: Int = 0,
        isDarkStyle: Boolean = true,
        @DrawableRes iconRes: Int? = R.drawable.ic_info,
        positiveButtonTextRes: Int? = null,
        negativeButtonTextRes: Int? = null,
        positiveCallback: (() -> Unit)? = null,
        negativeCallback: (() -> Unit)? = null,
        dismissCallback: (() -> Unit)? = null,
    ) {
        val inflater = anchor.inflater() ?: return
        val binding = PopupInfoWithActionsBinding.inflate(inflater)
        // dismissCallback runs from the dismiss listener, so it fires however the popup closes.
        val popup = binding.popup(
            onDismissListener = {
                dismissCallback?.invoke()
            }
        )

        binding.cardContainer.setCardBackgroundColor(
            binding.cardContainer.context.color(
                if (isDarkStyle) R.color.autofly_black2 else R.color.white
            )
        )

        binding.titleLabel.text = title
        binding.descriptionLabel.text = description

        // A null iconRes hides both the icon and its spacer, so the text moves over into the freed
        // space.
        if (iconRes != null) {
            binding.iconImageView.setImageResource(iconRes)
        }
        binding.iconImageView.visibleElseGone(iconRes != null)
        binding.iconSpace.visibleElseGone(iconRes != null)

        // Each button runs its own callback first and then dismisses the popup, which triggers the
        // dismiss listener.
        binding.positiveButton.setOnClickListener {
            positiveCallback?.invoke()
            popup.dismiss()
        }
        binding.negativeButton.setOnClickListener {
            negativeCallback?.invoke()
            popup.dismiss()
        }
        // Labels fall back to ok and cancel when no text resource is given.
        binding.positiveButton.text = binding.root.context.getString(positiveButtonTextRes ?: R.string.ok)
        binding.negativeButton.text = binding.root.context.getString(negativeButtonTextRes ?: R.string.cancel)
        // A button shows if it has a callback or a custom label. For example,
        // negativeButtonTextRes alone shows a button that only dismisses, and with both null the
        // button is gone.
        binding.positiveButton.visibleElseGone(positiveCallback != null || positiveButtonTextRes != null)
        binding.negativeButton.visibleElseGone(negativeCallback != null || negativeButtonTextRes != null)

        // Both measured dimensions go straight to popupOffsetByPosition, since this layout has no
        // list whose height must be estimated.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )

        // Show popup
        val (popupXOffset, popupYOffset) = popupOffsetByPosition(
            popupWidth = binding.root.measuredWidth,
            popupHeight = binding.root.measuredHeight,
            anchor = anchor,
            xOffset = xOffset,
            yOffset = yOffset
        )

        popup.showAsDropDown(
            anchor,
            popupXOffset,
            popupYOffset,
        )
    }

    // Shows active, snoozed and history messages and keeps them current while open. The popup is
    // returned so the caller can close it, and null is returned when there is no inflater.
    fun showDeviceHealthMessagesPopup(
        anchor: View,
        healthStateFlow: StateFlow<DeviceHealthAndStatusState>,
        scope: CoroutineScope,
        onSnooze: (code: String) -> Unit,
        onUnsnooze: (code: String) -> Unit,
        onDismiss: (() -> Unit)? = null,
    ): PopupWindow? {
        val inflater = anchor.inflater() ?: return null
        val binding = PopupDeviceHealthMessagesBinding.inflate(inflater)
        // Declared before the popup so the dismiss listener can capture it. It stays null until
        // the collector is launched after showing.
        var updateJob: Job? = null
        val popup = binding.popup(
            onDismissListener = {
                updateJob?.cancel()
                onDismiss?.invoke()
            },
        )

        binding.messagesRecyclerView.layoutManager = LinearLayoutManager(anchor.context, LinearLayoutManager.VERTICAL, false)

        // The adapter is seeded with the current value, so the list has content before collection
        // starts.
        val initial = healthStateFlow.value
        val adapter = DeviceHealthPopupAdapter(
            activeMessages = initial.messages,
            snoozedMessages = initial.snoozedMessages,
            history = initial.history,
            onSnooze = onSnooze,
            onUnsnooze = onUnsnooze,
        )
        binding.messagesRecyclerView.adapter = adapter

        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            ),
            View.MeasureSpec.makeMeasureSpec(
                0,
                View.MeasureSpec.UNSPECIFIED
            )
        )

        // Zero offsets: the panel is only shifted when it would overflow the screen.
        val (xOff, yOff) = popupOffsetByPosition(
            popupWidth = binding.root.measuredWidth,
            popupHeight = binding.root.measuredHeight,
            anchor = anchor,
            xOffset = 0,
            yOffset = 0,
        )
        popup.showAsDropDown(anchor, xOff, yOff)

        // Keep the list in sync with the state while the popup is open
        updateJob = scope.launch {
            healthStateFlow.collect { state ->
                if (popup.isShowing) {
                    adapter.updateData(state.messages, state.snoozedMessages, state.history)
                }
            }
        }
        return popup
    }

    // Same live-panel pattern as the health popup, driven by the air sense level.
    fun showAirSensePopup(
        anchor: View,
        airSenseStateFlow: StateFlow<AirSenseWidgetState>,
        scope: CoroutineScope,
        onNeverShowAgain: (() -> Unit)? = null,
        onDismiss: (() -> Unit)? = null,
    ): PopupWindow? {
        val inflater = anchor.inflater() ?: return null
        val binding = PopupAirSenseBinding.inflate(inflater)
        var updateJob: Job? = null
        val popup = binding.popup(
            onDismissListener = {
                updateJob?.cancel()
                onDismiss?.invoke()
            },
        )

        val ctx = anchor.context

        // Only checking the box calls onNeverShowAgain; unchecking it reports nothing.
        binding.neverShowAgainCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) onNeverShowAgain?.invoke()
        }

        // The state is applied before measuring so the measured size reflects the real text.
        applyAirSenseState(ctx, binding, airSenseStateFlow.value)

        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val (xOff, yOff) = popupOffsetByPosition(
            popupWidth = binding.root.measuredWidth,
            popupHeight = binding.root.measuredHeight,
            anchor = anchor,
            xOffset = 0,
            yOffset = 0,
        )
        popup.showAsDropDown(anchor, xOff, yOff)

        updateJob = scope.launch {
            airSenseStateFlow.collect { state ->
                if (popup.isShowing) {
                    applyAirSenseState(ctx, binding, state)
                }
            }
        }
        return popup
    }

    // Same live-panel pattern, with a fixed width and an RTK switch that reports user toggles
    // through onRtkToggle.
    fun showGpsSignalPopup(
        anchor: View,
        gpsStateFlow: StateFlow<GpsWidgetState>,
        scope: CoroutineScope,
        onRtkToggle: (Boolean) -> Unit,
        onDismiss: (() -> Unit)? = null,
    ): PopupWindow? {
        val inflater = anchor.inflater() ?: return null
        val binding = PopupGpsSignalBinding.inflate(inflater)
        var updateJob: Job? = null
        val popup = binding.popup(
            onDismissListener = {
                updateJob?.cancel()
                onDismiss?.invoke()
            },
        )

        // One listener instance is kept so applyGpsSignalState can detach and reattach exactly
        // this listener while syncing the switch.
        val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked -> onRtkToggle(isChecked) }
        binding.rtkEnabledSwitch.setOnCheckedChangeListener(switchListener)

        applyGpsSignalState(anchor, binding, switchListener, gpsStateFlow.value)

        // Converts 240 dp to pixels, with + 0.5 rounding to the nearest pixel. For example,
        // density 1.33 gives 319.2 + 0.5 = 319.7, which truncates to 319.
        val targetWidthPx = (240f * anchor.context.resources.displayMetrics.density + 0.5f).toInt()
        popup.width = targetWidthPx
        // Measuring at the exact width lets text wrap as it will on screen, so measuredHeight
        // matches the shown height.
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(targetWidthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val (xOff, yOff) = popupOffsetByPosition(
            popupWidth = targetWidthPx,
            popupHeight = binding.root.measuredHeight,
            anchor = anchor,
            xOffset = 0,
            yOffset = 0,
        )
        popup.showAsDropDown(anchor, xOff, yOff)

        updateJob = scope.launch {
            gpsStateFlow.collect { state ->
                if (popup.isShowing) {
                    applyGpsSignalState(anchor, binding, switchListener, state)
                }
            }
        }
        return popup
    }

    // Writes one GpsWidgetState into the views. It is called once before showing and again for
    // each later emission, so every field it touches must be set on every path.
    internal fun applyGpsSignalState(
        anchorView: View,
        binding: PopupGpsSignalBinding,
        switchListener: CompoundButton.OnCheckedChangeListener,
        state: GpsWidgetState,
    ) {
        val ctx = anchorView.context
        // A single color, chosen from signalLevel, tints the GPS value, the satellite count and
        // the enabled RTK signal and satellite rows.
        val color = gpsSignalColorRes(state.signalLevel)

        binding.gpsSignalValue.text = ctx.getString(gpsSignalStringRes(state.signalLevel))
        binding.gpsSignalValue.setTextColor(ctx.getColor(color))
        binding.gpsSatelliteCount.text = state.satelliteCount.toString()
        binding.gpsSatelliteCount.setTextColor(ctx.getColor(color))

        // The RTK section appears only while rtkConnected is true. Otherwise it is hidden and the
        // switch is left untouched.
        if (state.rtkConnected) {
            binding.rtkSection.visible()

            // Detach the listener so that syncing the switch does not report a user toggle
            binding.rtkEnabledSwitch.setOnCheckedChangeListener(null)
            binding.rtkEnabledSwitch.isChecked = state.rtkEnabled
            binding.rtkEnabledSwitch.setOnCheckedChangeListener(switchListener)

            // With RTK disabled, the status line is still shown, but the detail fields show dashes
            // in grey.
            val rtkEnabledDim = !state.rtkEnabled
            val (stateText, stateColor) = rtkStateDisplay(ctx, state)
            binding.rtkStatusValue.text = stateText
            binding.rtkStatusValue.setTextColor(ctx.getColor(stateColor))

            if (rtkEnabledDim) {
                binding.rtkSatelliteCount.text = "- -"
                binding.rtkSatelliteCount.setTextColor(ctx.getColor(R.color.white_60))
                binding.rtkSignalValue.text = "- -"
                binding.rtkSignalValue.setTextColor(ctx.getColor(R.color.white_60))
                binding.rtkSolutionValue.text = "- -"
                binding.rtkSolutionValue.setTextColor(ctx.getColor(R.color.white_60))
                binding.rtkFixAgeValue.text = "- -"
                binding.rtkFixAgeValue.setTextColor(ctx.getColor(R.color.white_60))
            } else {
                binding.rtkSatelliteCount.text = state.rtkSatelliteCount.toString()
                binding.rtkSatelliteCount.setTextColor(ctx.getColor(color))
                // The RTK signal row reuses the GPS signalLevel; there is no separate RTK signal
                // value.
                binding.rtkSignalValue.text = ctx.getString(gpsSignalStringRes(state.signalLevel))
                binding.rtkSignalValue.setTextColor(ctx.getColor(color))

                val (solLabel, solColor) = rtkSolutionDisplay(ctx, state.rtkSolution)
                binding.rtkSolutionValue.text = solLabel
                binding.rtkSolutionValue.setTextColor(ctx.getColor(solColor))

                // A null age shows dashes.
                binding.rtkFixAgeValue.text = state.rtkSecondsSinceFix
                    ?.let { DateUtil.elapsedSecondsFormatted(it) }
                    ?: "- -"
                // Only exactly 0 seconds is green. Null and any positive age are yellow.
                val ageColor = if (state.rtkSecondsSinceFix == 0L) R.color.autofly_green else R.color.yellow
                binding.rtkFixAgeValue.setTextColor(ctx.getColor(ageColor))
            }
        } else {
            binding.rtkSection.gone()
        }
    }

    /** Maps [RtkConnectionState] and [GpsWidgetState.rtkKeepingStatus] to a label and color.
     *  keepingStatus takes precedence over the connection state. */
    private fun rtkStateDisplay(ctx: Context, state: GpsWidgetState): Pair<String, Int> =
        if (state.rtkKeepingStatus) {
            // The keeping status wins even when rtkState is CONNECTED.
            ctx.getString(R.string.rtk_status_keeping) to R.color.yellow
        } else when (state.rtkState) {
            RtkConnectionState.NOT_OPEN -> ctx.getString(R.string.rtk_status_not_open) to R.color.yellow
            RtkConnectionState.NOT_CONNECT -> ctx.getString(R.string.rtk_status_disconnected) to R.color.autofly_red
            RtkConnectionState.CONVERGING -> ctx.getString(R.string.rtk_status_converging) to R.color.yellow
            RtkConnectionState.CONNECTED -> ctx.getString(R.string.rtk_status_healthy) to R.color.autofly_green
            RtkConnectionState.ERROR -> ctx.getString(R.string.rtk_status_error) to R.color.autofly_red
        }

    /** Maps RTK solution type to a label and color. */
    private fun rtkSolutionDisplay(ctx: Context, solution: RtkPositioningSolution): Pair<String, Int> = when (solution) {
        RtkPositioningSolution.FIXED_POINT -> ctx.getString(R.string.rtk_solution_fixed) to R.color.autofly_green
        RtkPositioningSolution.FLOAT -> ctx.getString(R.string.rtk_solution_float) to R.color.yellow
        RtkPositioningSolution.SINGLE_POINT -> ctx.getString(R.string.rtk_solution_single) to R.color.autofly_red
        RtkPositioningSolution.NONE -> ctx.getString(R.string.rtk_solution_none) to R.color.autofly_red
        // UNKNOWN shows dashes in grey, while NONE shows a label in red.
        RtkPositioningSolution.UNKNOWN -> "- -" to R.color.white_60
    }

    // Same live-panel pattern, fed by two flows and shown at a fixed 260 dp width.
    fun showBatteryPopup(
        anchor: View,
        batteryStateFlow: StateFlow<BatteryWidgetState>,
        remainingFlightTimeFlow: StateFlow<RemainingFlightTimeState>,
        scope: CoroutineScope,
        onDismiss: (() -> Unit)? = null,
    ): PopupWindow? {
        val inflater = anchor.inflater() ?: return null
        val binding = PopupBatteryBinding.inflate(inflater)
        var updateJob: Job? = null
        val popup = binding.popup(
            onDismissListener = {
                updateJob?.cancel()
                onDismiss?.invoke()
            },
        )

        val ctx = anchor.context
        applyBatteryState(binding, ctx, batteryStateFlow.value, remainingFlightTimeFlow.value)

        val targetWidthPx = (260f * anchor.context.resources.displayMetrics.density + 0.5f).toInt()
        popup.width = targetWidthPx
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(targetWidthPx, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val (xOff, yOff) = popupOffsetByPosition(
            popupWidth = targetWidthPx,
            popupHeight = binding.root.measuredHeight,
            anchor = anchor,
            xOffset = 0,
            yOffset = 0,
        )
        popup.showAsDropDown(anchor, xOff, yOff)

        updateJob = scope.launch {
            // combine emits whenever either flow changes, pairing the newest value of each. Since
            // both are StateFlows, the first pair arrives at once.
            combine(batteryStateFlow, remainingFlightTimeFlow) { battery, remaining -> battery to remaining }
                .collect { (battery, remaining) ->
                    if (popup.isShowing) {
                        applyBatteryState(binding, ctx, battery, remaining)
                    }
                }
        }
        return popup
    }

    // Fills the threshold rows and one or two battery sections. It is called for the first state
    // and each later one.
    internal fun applyBatteryState(
        binding: PopupBatteryBinding,
        ctx: Context,
        state: BatteryWidgetState,
        remainingFlight: RemainingFlightTimeState,
    ) {
        val gohomeThreshold = remainingFlight.batteryToGoHome
        val landThreshold = remainingFlight.batteryToLand

        // Missing values fall back to "--:--" for flight time and to n_a for the thresholds.
        binding.remainingFlightTimeThreshold.text = remainingFlight.flightTimeText ?: "--:--"
        binding.goHomeThreshold.text = gohomeThreshold?.let {
            ctx.getString(R.string.battery_popup_threshold_fmt, it)
        } ?: ctx.getString(R.string.n_a)
        binding.landThreshold.text = landThreshold?.let {
            ctx.getString(R.string.battery_popup_threshold_fmt, it)
        } ?: ctx.getString(R.string.n_a)

        // battery1Section is made visible on every call, so a later connected state restores it
        // after Disconnected hid it. Each branch sets battery2Section explicitly for the same
        // reason.
        binding.battery1Section.visible()
        when (state) {
            is BatteryWidgetState.Dual -> {
                bindBatteryInfo(binding.battery1Info, state.info1.percentage, state.info1.voltage, state.info1.temperature)
                binding.battery2Section.visible()
                bindBatteryInfo(binding.battery2Info, state.info2.percentage, state.info2.voltage, state.info2.temperature)
            }
            is BatteryWidgetState.Single -> {
                bindBatteryInfo(binding.battery1Info, state.info.percentage, state.info.voltage, state.info.temperature)
                binding.battery2Section.gone()
            }
            is BatteryWidgetState.Aggregate -> {
                bindBatteryInfo(binding.battery1Info, state.info.percentage, state.info.voltage, state.info.temperature)
                binding.battery2Section.gone()
            }
            BatteryWidgetState.Disconnected -> {
                binding.battery1Section.gone()
                binding.battery2Section.gone()
            }
        }
    }

    // Formats charge, voltage and temperature; a null voltage or temperature shows n_a.
    private fun bindBatteryInfo(binding: ViewBatteryInfoBinding, percentage: Int, voltage: Int?, temperature: Double?) {
        val ctx = binding.root.context
        binding.chargeValue.text = ctx.getString(R.string.battery_popup_charge_fmt, percentage)
        // voltage is divided by 1000 before formatting, so 15200 becomes 15.2.
        binding.voltageValue.text = voltage?.let { ctx.getString(R.string.battery_popup_voltage_fmt, it / 1000.0f) } ?: ctx.getString(R.string.n_a)
        // toInt truncates toward zero, so 36.8 shows as 36 and -0.5 as 0.
        binding.temperatureValue.text = temperature?.let { ctx.getString(R.string.battery_popup_temp_fmt, it.toInt()) } ?: ctx.getString(R.string.n_a)
    }

    // Same live-panel pattern, driven by the IoT status and error text.
    fun showIotPopup(
        anchor: View,
        iotStateFlow: StateFlow<IotState>,
        scope: CoroutineScope,
        onDismiss: (() -> Unit)? = null,
    ): PopupWindow? {
        val inflater = anchor.inflater() ?: return null
        val binding = PopupIotBinding.inflate(inflater)
        var updateJob: Job? = null
        val popup = binding.popup(
            onDismissListener = {
                updateJob?.cancel()
                onDismiss?.invoke()
            },
        )

        val ctx = anchor.context
        applyIotState(ctx, binding, iotStateFlow.value)

        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )

        val (xOff, yOff) = popupOffsetByPosition(
            popupWidth = binding.root.measuredWidth,
            popupHeight = binding.root.measuredHeight,
            anchor = anchor,
            xOffset = 0,
            yOffset = 0,
        )
        popup.showAsDropDown(anchor, xOff, yOff)

        updateJob = scope.launch {
            iotStateFlow.collect { state ->
                if (popup.isShowing) {
                    applyIotState(ctx, binding, state)
                }
            }
        }
        return popup
    }

    // Status text, text color and dot tint all come from the same color resource.
    internal fun applyIotState(ctx: Context, binding: PopupIotBinding, state: IotState) {
        // The when has no else branch, so it must cover every IotStatusType value.
        val (label, colorRes) = when (state.iotStatus) {
            IotStatusType.CONNECTED -> ctx.getString(R.string.iot_status_connected) to R.color.autofly_green
            IotStatusType.CONNECTING -> ctx.getString(R.string.iot_status_connecting) to R.color.yellow
            IotStatusType.DISCONNECTED -> ctx.getString(R.string.iot_status_disconnected) to R.color.autofly_red
        }

        binding.statusLabel.text = label
        binding.statusLabel.setTextColor(ctx.getColor(colorRes))
        binding.statusDot.imageTintList = ColorStateList.valueOf(ctx.getColor(colorRes))

        // A null, empty or whitespace-only error hides the error text.
        val hasError = !state.error.isNullOrBlank()
        if (hasError) {
            binding.errorText.visible()
            binding.errorText.text = state.error
        } else {
            binding.errorText.gone()
        }
    }

    // Bands: 0 is none, 1–25 weak, 26–60 normal, above 60 strong. Negative values also fall into
    // weak because they are ≤ 25.
    private fun gpsSignalStringRes(signalLevel: Int) = when {
        signalLevel == 0 -> R.string.gps_signal_none
        signalLevel <= 25 -> R.string.gps_signal_weak
        signalLevel <= 60 -> R.string.gps_signal_normal
        else -> R.string.gps_signal_strong
    }

    // Uses the same bands as gpsSignalStringRes, so text and color always agree.
    private fun gpsSignalColorRes(signalLevel: Int) = when {
        signalLevel == 0 -> R.color.white_40
        signalLevel <= 25 -> R.color.autofly_red
        signalLevel <= 60 -> R.color.yellow
        else -> R.color.white
    }

    // else covers WARNING_0, NO_PLANES and any other level, all shown in white.
    private fun airSenseIconColor(level: AirSenseLevel) = when (level) {
        AirSenseLevel.WARNING_3, AirSenseLevel.WARNING_4 -> R.color.autofly_red
        AirSenseLevel.WARNING_2 -> R.color.orange
        AirSenseLevel.WARNING_1 -> R.color.yellow
        else -> R.color.white
    }

    // The else branch shows the no-planes text for any level not listed.
    private fun airSenseLevelDescription(level: AirSenseLevel) = when (level) {
        AirSenseLevel.WARNING_4 -> R.string.air_sense_warning_4
        AirSenseLevel.WARNING_3 -> R.string.air_sense_warning_3
        AirSenseLevel.WARNING_2 -> R.string.air_sense_warning_2
        AirSenseLevel.WARNING_1 -> R.string.air_sense_warning_1
        AirSenseLevel.WARNING_0 -> R.string.air_sense_warning_0
        AirSenseLevel.NO_PLANES -> R.string.air_sense_no_planes
        else -> R.string.air_sense_no_planes
    }

    // The icon tint and title color share the level's color; the title text is reset on every
    // call.
    internal fun applyAirSenseState(ctx: Context, binding: PopupAirSenseBinding, state: AirSenseWidgetState) {
        val iconColor = ctx.getColor(airSenseIconColor(state.level))
        binding.airSenseIcon.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN)
        binding.titleText.text = ctx.getString(R.string.air_sense_title)
        binding.titleText.setTextColor(iconColor)
        binding.descriptionText.text = ctx.getString(airSenseLevelDescription(state.level))
    }

    // Estimates the list height by inflating one row with no parent, measuring it unconstrained
    // and multiplying. Every row is assumed to be as tall as this sample, so 5 items at 56 px give
    // 280.
    private fun measureSingleSelectRecyclerHeight(itemCount: Int, inflater: LayoutInflater): Int {
        val view = ItemSingleSelectBinding.inflate(inflater)

        // Sample text so the item measures at its real height
        view.label.text = "Some text"

        view.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val itemHeight = view.root.measuredHeight

        return itemHeight * itemCount
    }

    // Same estimate as measureSingleSelectRecyclerHeight, but based on a plain text row.
    private fun measureSingleTextRecyclerHeight(itemCount: Int, inflater: LayoutInflater): Int {
        val view = ItemSimpleTextBinding.inflate(inflater)

        // Sample text so the item measures at its real height
        view.label.text = "Some text"

        view.root.measure(
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val itemHeight = view.root.measuredHeight

        return itemHeight * itemCount
    }
}
