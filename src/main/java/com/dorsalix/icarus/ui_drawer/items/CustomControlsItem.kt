/*
 * Turns presses on eight on-screen movement buttons inside a drawer item into lists of movements
 * passed to a callback. Touch listeners set in bindView add and remove button positions in the
 * shared pressedButtons list, and each press reports the current set at once. A repeating
 * coroutine on the main dispatcher reports the set again on every tick while the view stays bound.
 * The timer starts at the end of bindView and is stopped on unbind or detach. ViewHolder maps each
 * position constant both to its button view and to its movement.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.OrientationUtil
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_models.local.ParallelMovements
import com.dorsalix.icarus.core_models.local.ParallelMovements.MOVE_BACKWARD
import com.dorsalix.icarus.core_models.local.ParallelMovements.MOVE_DOWN
import com.dorsalix.icarus.core_models.local.ParallelMovements.MOVE_FORWARD
import com.dorsalix.icarus.core_models.local.ParallelMovements.MOVE_LEFT
import com.dorsalix.icarus.core_models.local.ParallelMovements.MOVE_RIGHT
import com.dorsalix.icarus.core_models.local.ParallelMovements.MOVE_UP
import com.dorsalix.icarus.core_models.local.ParallelMovements.ROTATE_LEFT
import com.dorsalix.icarus.core_models.local.ParallelMovements.ROTATE_RIGHT
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomControlsBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * moveInDirectionCallback receives the movements held at each press or timer tick, including an
 * empty list when nothing is held.
 */
class CustomControlsItem(
    private val moveInDirectionCallback: (List<ParallelMovements>) -> Unit,
) : BaseDrawerItem<CustomControlsItem, CustomControlsItem.ViewHolder>() {

    override val layoutRes: Int = R.layout.item_custom_controls
    override val type: Int = R.id.custom_controls_item

    /**
     * Holds positions, not views, in press order; a position can appear twice after two downs
     * without an up, since remove drops only its first occurrence.
     */
    private val pressedButtons = mutableListOf<Int>()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so startTimer can launch
     * into it again.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
    private var checkJob: Job? = null

    override fun getViewHolder(v: View): ViewHolder {
        val viewHolder = ViewHolder(v)
        val viewLayoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        val context = viewHolder.itemView.context
        val drawerHeaderHeight = context.resources.getDimensionPixelSize(R.dimen.drawer_header_height)
        val drawerBackHeight = context.resources.getDimensionPixelSize(R.dimen.drawer_back_height)

        // Space left under the header and back areas; e.g. a 2000 px screen with a 300 px header
        // and 150 px back gives 1550, at least 600, so the item is 1550 px tall, while a 900 px
        // screen gives 450 and the item wraps its content.
        val drawerHeight = OrientationUtil.screenHeightInPx(context) - drawerHeaderHeight - drawerBackHeight
        if (drawerHeight >= 600) {
            viewLayoutParams.height = drawerHeight
        }
        viewHolder.itemView.layoutParams = viewLayoutParams
        return viewHolder
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // Each listener captures its own position, so the first down reports straight away instead
        // of waiting for the next tick.
        ViewHolder.positions.forEach { position ->
            holder.getViewByPosition(position)?.setOnTouchListener { v, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        pressedButtons.add(position)
                        checkIfAnyButtonPressed()
                    }
                    // A cancelled gesture drops the press without a click.
                    MotionEvent.ACTION_CANCEL -> pressedButtons.remove(position)
                    MotionEvent.ACTION_UP -> {
                        // The click runs on release, before the position is removed from the list.
                        v.performClick()
                        pressedButtons.remove(position)
                    }
                }

                // Passes the event on to the view's own handling so its pressed state and click
                // logic still run.
                v?.onTouchEvent(event) ?: true
            }
        }

        // Gives the item view an id taken from this item's hash code.
        holder.itemView.id = hashCode()
        startTimer()
    }

    /**
     * Stopping here and in unbindView keeps ticks from calling the callback once the view is gone.
     */
    override fun detachFromWindow(holder: ViewHolder) {
        stopTimer()
        super.detachFromWindow(holder)
    }

    override fun unbindView(holder: ViewHolder) {
        stopTimer()
        super.unbindView(holder)
    }

    // Re-reports the held buttons periodically while they stay pressed
    private fun startTimer() {
        // Cancelling first means a second bind never leaves an older job ticking beside the new
        // one.
        stopTimer()
        // Errors from the flow, including from the callback, are caught and dropped, which ends
        // this job quietly.
        checkJob = repeatingFlow(timeMs = 500)
            .onEach { checkIfAnyButtonPressed() }
            .catch { }
            .launchIn(scope)
    }

    private fun stopTimer() {
        checkJob?.cancelCoroutine()
        // Clearing the reference makes a repeated stop call a no-op.
        checkJob = null
    }

    private fun checkIfAnyButtonPressed() {
        // Positions without a movement map to null and are dropped, while duplicates stay, e.g.
        // held [3, 0] gives [MOVE_FORWARD, MOVE_LEFT].
        val movements = pressedButtons.mapNotNull { direction ->
            ViewHolder.getMoveDirectionByPosition(direction)
        }

        moveInDirectionCallback.invoke(movements)
    }

    /**
     * Forgets all held buttons, so later ticks report an empty list until a new press.
     */
    fun onDrawerClosed() {
        pressedButtons.clear()
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomControlsBinding>(v, ItemCustomControlsBinding::bind) {
        /**
         * Any position outside 0 to 7 gives null, and bindView then sets no listener for it.
         */
        fun getViewByPosition(position: Int): View? = when (position) {
            POSITION_LEFT -> binding.controlLeft
            POSITION_RIGHT -> binding.controlRight
            POSITION_FORWARD -> binding.controlForward
            POSITION_BACK -> binding.controlBack
            POSITION_ROTATE_LEFT -> binding.controlRotateLeft
            POSITION_ROTATE_RIGHT -> binding.controlRotateRight
            POSITION_UP -> binding.controlUp
            POSITION_DOWN -> binding.controlDown
            else -> null
        }

        companion object {
            const val POSITION_LEFT = 0
            const val POSITION_RIGHT = 1
            const val POSITION_BACK = 2
            const val POSITION_FORWARD = 3
            const val POSITION_ROTATE_LEFT = 4
            const val POSITION_ROTATE_RIGHT = 5
            const val POSITION_UP = 6
            const val POSITION_DOWN = 7

            /**
             * Positions bindView walks to attach touch listeners.
             */
            val positions = listOf(POSITION_LEFT, POSITION_RIGHT, POSITION_BACK, POSITION_FORWARD, POSITION_FORWARD, POSITION_ROTATE_LEFT, POSITION_ROTATE_RIGHT, POSITION_UP, POSITION_DOWN)

            /**
             * Covers the same eight positions as getViewByPosition, so every button with a
             * listener maps to a movement.
             */
            fun getMoveDirectionByPosition(position: Int?): ParallelMovements? = when (position) {
                POSITION_LEFT -> MOVE_LEFT
                POSITION_RIGHT -> MOVE_RIGHT
                POSITION_BACK -> MOVE_BACKWARD
                POSITION_FORWARD -> MOVE_FORWARD
                POSITION_ROTATE_LEFT -> ROTATE_LEFT
                POSITION_ROTATE_RIGHT -> ROTATE_RIGHT
                POSITION_UP -> MOVE_UP
                POSITION_DOWN -> MOVE_DOWN
                else -> null
            }
        }
    }

}
