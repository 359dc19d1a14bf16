package com.dorsalix.icarus.ui_drawer

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.TouchEventHook
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.ui_drawer.items.CustomBackItem
import com.dorsalix.icarus.ui_drawer.items.CustomControlsItem
import com.dorsalix.icarus.ui_drawer.items.CustomHeader
import com.dorsalix.icarus.ui_drawer.items.CustomLteItem
import com.dorsalix.icarus.ui_drawer.items.CustomMetadataMappingInfoItem
import com.dorsalix.icarus.ui_drawer.items.CustomMetricItem
import com.dorsalix.icarus.ui_drawer.items.CustomUpdateItem
import com.dorsalix.icarus.ui_drawer.items.CustomValueChangeItem

/**
 * Drawer slider that wires click and touch hooks for the custom drawer items, and turns a
 * press-and-hold on a value item's plus or minus button into repeated steps.
 */
class AutoflyDrawerSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : MaterialDrawerSliderView(context, attrs),
    LifecycleOwner {

    /**
     * Wait after ACTION_DOWN before the first repeated step. A release before this elapses counts
     * as a single click.
     */
    private val INITIAL_DELAY: Long
    /**
     * Gap between repeated steps once a hold has started.
     */
    private val REPEAT_INTERVAL: Long

    /**
     * One handler and runnable are shared by every value button, so only one hold can repeat at a
     * time. Starting a new press stops the previous one.
     */
    private var handler: Handler? = null
    private var incrementRunnable: Runnable? = null
    private var isHolding = false
    private var hasIncremented = false

    /**
     * Must run after drawerLayout is set, or the open and close listener is silently skipped.
     */
    private fun initDrawerListeners() {
        onDrawerItemClickListener = { _, drawerItem, _ ->
            onItemClick(drawerItem.identifier, resolveToggledValue(drawerItem))
            false
        }

        drawerLayout?.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
            override fun onDrawerOpened(drawerView: View) {
                viewModel.trackMenuOpened("drawer")
            }

            override fun onDrawerClosed(drawerView: View) {
                viewModel.trackMenuClosed()
                // The controls item lives in the secondary adapter. If it is absent, closing the
                // drawer only records the close.
                val controlsItem = secondaryItemAdapter.adapterItems
                    .firstOrNull { it is CustomControlsItem } as? CustomControlsItem
                controlsItem?.onDrawerClosed()
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })

        // Each hook's onBind returns one child view of its item type, so the listener attaches
        // only to that button. Other view holders get null and no listener. The same item type can
        // therefore have several hooks, one per button.
        adapter.addEventHooks(
            listOf(
                object : ClickEventHook<CustomHeader>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomHeader.ViewHolder) {
                            viewHolder.binding.close
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomHeader>,
                        item: CustomHeader
                    ) {
                        closeDrawer()
                    }
                },
                object : ClickEventHook<CustomBackItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomBackItem.ViewHolder) {
                            viewHolder.binding.backIcon
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomBackItem>,
                        item: CustomBackItem
                    ) {
                        onDrawerBackPressed()
                    }
                },
                object : ClickEventHook<CustomUpdateItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomUpdateItem.ViewHolder) {
                            viewHolder.binding.rightButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomUpdateItem>,
                        item: CustomUpdateItem
                    ) {
                        viewModel.onUpdateActionClick()
                    }
                },
                object : ClickEventHook<CustomMetricItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomMetricItem.ViewHolder) {
                            viewHolder.binding.metricButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomMetricItem>,
                        item: CustomMetricItem
                    ) {
                        viewModel.onChangeMetricClick(true)
                    }
                },
                object : ClickEventHook<CustomMetricItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomMetricItem.ViewHolder) {
                            viewHolder.binding.imperialButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomMetricItem>,
                        item: CustomMetricItem
                    ) {
                        viewModel.onChangeMetricClick(false)
                    }
                },
                object : ClickEventHook<CustomMetadataMappingInfoItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomMetadataMappingInfoItem.ViewHolder) {
                            viewHolder.binding.rightButton
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomMetadataMappingInfoItem>,
                        item: CustomMetadataMappingInfoItem
                    ) {
                        onOpenSessionsClick()
                    }
                },
                object : ClickEventHook<CustomValueChangeItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonMinus
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ) {
                        // A zero step means this identifier has no change for the button, so the
                        // view model is not called.
                        val changeValue = changeValueBaseOnId(item.identifier, false)
                        if (changeValue != 0) {
                            onValueChangeButtonClick(item.identifier, changeValue)
                        }
                    }
                },
                object : ClickEventHook<CustomValueChangeItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonPlus
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ) {
                        val changeValue = changeValueBaseOnId(item.identifier, true)
                        if (changeValue != 0) {
                            onValueChangeButtonClick(item.identifier, changeValue)
                        }
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonConnect
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        // These LTE hooks do nothing while actionsExecutor is null.
                        viewModel.actionsExecutor?.executeAction(
                            SliderAction.LTE_ACTION_CONNECT.toEmptyParam()
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonUpdateStatus
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        viewModel.actionsExecutor?.executeAction(
                            SliderAction.LTE_ACTION_UPDATE_STATUS.toEmptyParam()
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonSendVerificationCode
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        viewModel.actionsExecutor?.executeAction(
                            SliderAction.LTE_ACTION_SEND_VERIFICATION_CODE.toEmptyParam()
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonSetOSUConnection
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        // Both connection-type buttons send the same action and differ only in the
                        // connection type passed with it.
                        viewModel.actionsExecutor?.executeAction(
                            SliderActionWithParam(
                                SliderAction.LTE_ACTION_SET_CONNECTION_TYPE,
                                DroneRcConnectionType.OSU
                            )
                        )
                    }
                },
                object : ClickEventHook<CustomLteItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomLteItem.ViewHolder) {
                            viewHolder.binding.buttonSetOSULTEConnection
                        } else {
                            null
                        }
                    }

                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CustomLteItem>,
                        item: CustomLteItem
                    ) {
                        viewModel.actionsExecutor?.executeAction(
                            SliderActionWithParam(
                                SliderAction.LTE_ACTION_SET_CONNECTION_TYPE,
                                DroneRcConnectionType.OSU_LTE
                            )
                        )
                    }
                },
                object : TouchEventHook<CustomValueChangeItem>() {
                    // The touch hooks take over the plus and minus buttons' touches. The matching
                    // click hooks then run only through the performClick call made on release.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonPlus
                        } else {
                            null
                        }
                    }

                    override fun onTouch(
                        v: View,
                        event: MotionEvent,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ): Boolean {
                        // true means plus; it is passed through as the direction of every step.
                        return handleChangeValueTouchEvent(v, event, item, true)
                    }
                },
                object : TouchEventHook<CustomValueChangeItem>() {
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CustomValueChangeItem.ViewHolder) {
                            viewHolder.binding.buttonMinus
                        } else {
                            null
                        }
                    }

                    override fun onTouch(
                        v: View,
                        event: MotionEvent,
                        position: Int,
                        fastAdapter: FastAdapter<CustomValueChangeItem>,
                        item: CustomValueChangeItem
                    ): Boolean {
                        return handleChangeValueTouchEvent(v, event, item, false)
                    }
                }
            )
        )
    }

    // Routes a value change to the view model by drawer item identifier
    private fun onValueChangeButtonClick(id: Long, changeValue: Int) {
        // Identifiers not listed here are ignored. The street view identifiers are forwarded with
        // the id so the view model can tell them apart.
        if (id == 98L) {
            viewModel.onMapAutoZoomDelayChanged(changeValue)
        }
        if (id == 99L) {
            viewModel.onMapMaxZoomChanged(changeValue)
        }
        if (id == 128L ||
            id == 130L ||
            id == 132L ||
            id == 134L ||
            id == 136L ||
            id == 138L
        ) {
            viewModel.onStreetViewOpacityChanged(id, changeValue)
        }
        if (id == 142L) {
            viewModel.onDynamicGeofenceMinHeightChange(changeValue)
        }
    }

    /**
     * Returns true for down, up and cancel, so the button keeps receiving the gesture. Any other
     * action, such as a move, is left unconsumed.
     */
    private fun handleChangeValueTouchEvent(
        v: View,
        event: MotionEvent,
        item: CustomValueChangeItem,
        isPositive: Boolean
    ): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Clears any runnable left from an earlier press before a new one is scheduled.
                stopIncrementing()
                hasIncremented = false
                isHolding = true

                // The touch is consumed here, so the pressed state and ripple hotspot are set by
                // hand to keep the press feedback.
                v.isPressed = true
                v.background?.setHotspot(event.x, event.y)

                // Posts to the main looper because each step calls into the view model and runs on
                // the UI thread.
                handler = Handler(Looper.getMainLooper())
                incrementRunnable = object : Runnable {
                    override fun run() {
                        // removeCallbacks stops queued steps. This flag also stops a step that was
                        // already running from posting another one.
                        if (isHolding) {
                            // Marks the press as a hold, so the release does not add a click on
                            // top of the repeated steps.
                            hasIncremented = true
                            val changeValue = changeValueBaseOnId(item.identifier, isPositive)
                            onValueChangeButtonClick(item.identifier, changeValue)
                            handler?.postDelayed(this, REPEAT_INTERVAL)
                        }
                    }
                }

                // For example, a press held for INITIAL_DELAY plus two REPEAT_INTERVALs gives
                // three steps and no click.
                handler?.postDelayed(incrementRunnable!!, INITIAL_DELAY)
                true
            }

            MotionEvent.ACTION_UP -> {
                v.isPressed = false
                // Read before stopIncrementing, because that call resets hasIncremented to false.
                val hadIncremented = hasIncremented
                stopIncrementing()

                if (!hadIncremented) {
                    // A short tap becomes a normal click and reaches the matching ClickEventHook
                    // for one step.
                    v.performClick()
                }
                true
            }

            // A cancelled gesture stops any repeat and never produces a click.
            MotionEvent.ACTION_CANCEL -> {
                v.isPressed = false
                stopIncrementing()
                true
            }

            else -> false
        }
    }

    private fun stopIncrementing() {
        isHolding = false
        incrementRunnable?.let { handler?.removeCallbacks(it) }
        // The handler and runnable are dropped so a later press always builds fresh ones bound to
        // its own item and direction.
        handler = null
        incrementRunnable = null
        hasIncremented = false
    }
}
