package com.dorsalix.icarus.ui_screen_autofly

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ContinueTaskSuggestion
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.mission.db_models.FlightTaskLite
import com.dorsalix.icarus.core_models.rest.TaskType
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_common.ContinueTaskView
import com.dorsalix.icarus.ui_common.ContinueTaskViewListener
import com.dorsalix.icarus.ui_common.CustomCommentInputView
import com.dorsalix.icarus.ui_common.CustomCommentInputViewListener
import com.dorsalix.icarus.ui_common.RcLteSignalDetailsView
import com.dorsalix.icarus.ui_common.RcLteSignalPopupViewCallback
import com.dorsalix.icarus.ui_common.WaypointCommentView
import com.dorsalix.icarus.ui_common.databinding.PopupContinueTaskBinding
import com.dorsalix.icarus.ui_common.databinding.PopupCustomCommentInputBinding
import com.dorsalix.icarus.ui_common.databinding.PopupRcSignalDetailsBinding
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * Base for autofly screens that owns the RC/LTE signal, chat and continue-task popups and the
 * waypoint comment overlay. Each popup keeps its window, view and listener in fields that are
 * reset together.
 */
abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    //region RC-LTE SIGNAL POPUP

    private var rcLteViewCallback: RcLteSignalPopupViewCallback? = null
    private var signalDetailsPopup: PopupWindow? = null
    internal var rcSignalDetailsView: RcLteSignalDetailsView? = null

    private fun showRcSignalDetailsPopup() {
        // The popup is anchored to the RC signal widget. With no top panel or binding, nothing is
        // shown and no field changes.
        val view: View = topPanelView?.binding?.rcSignalWidget ?: return

        val binding = inflater(view)?.let { PopupRcSignalDetailsBinding.inflate(it) } ?: return

        // The block resets the same three fields that removeRcSignalDetailsPopup clears, so no
        // stale view or callback is kept.
        val window = binding.popup {
            rcLteViewCallback = null
            rcSignalDetailsView = null
            signalDetailsPopup = null
        }
        signalDetailsPopup = window

        // measure
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        // Measured with no size limit before showing, so measuredWidth and measuredHeight hold
        // real values for the offset. Without this they stay 0.
        binding.root.measure(measureSpec, measureSpec)

        // update
        rcSignalDetailsView = binding.detailsView
        // rcSignalDetailsView is internal so the current RC and LTE state can be pushed to it
        // while the popup is open.
        binding.detailsView.setRcState(djiManager.rcSignal)
        binding.detailsView.setLteState(lteManager?.state)
        rcLteViewCallback = object : RcLteSignalPopupViewCallback {
            override fun setLteEnable(enable: Boolean) {
                // The switch on gives OSU_LTE and the switch off gives OSU. Nothing happens
                // without an LTE manager.
                lteManager?.setConnectionType(if (enable) DroneRcConnectionType.OSU_LTE else DroneRcConnectionType.OSU)
            }
        }
        binding.detailsView.setCallback(rcLteViewCallback)

        // show
        val offset = CommonPopups.popupOffsetByPosition(
            binding.root.measuredWidth,
            binding.root.measuredHeight,
            view,
            0,
            0,
        )
        window.showAsDropDown(view, offset.first, offset.second)

    }

    private fun removeRcSignalDetailsPopup() {
        signalDetailsPopup?.dismiss()
        signalDetailsPopup = null
        rcLteViewCallback = null
        rcSignalDetailsView = null
    }

    //endregion

    //region CHAT POPUP

    private var customCommentCallback: CustomCommentInputViewListener? = null
    private var customCommentInputPopup: PopupWindow? = null
    internal var customCommentInputView: CustomCommentInputView? = null

    internal fun showCustomCommentInputPopup() {
        // The parent falls back in order: left panel, then drawer button, then main container.
        val parent: ViewGroup = leftPanelView ?: openDrawerButton ?: mainContainer
        // The event is sent before inflation, so it is still sent if inflation fails and no popup
        // appears.
        eventsManager.provideEvent(AutoflyEvent.ChatOpened)

        val binding = inflater(parent)?.let { PopupCustomCommentInputBinding.inflate(it) } ?: return

        val popupWindow = binding.popup(false) {
            customCommentCallback = null
            customCommentInputView = null
            customCommentInputPopup = null
        }
        customCommentInputPopup = popupWindow

        // measure
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(measureSpec, measureSpec)

        // update
        customCommentInputView = binding.customCommentInputView
        customCommentCallback = object : CustomCommentInputViewListener {
            override fun onMessageChange(message: String) {
                customCommentManager.onCommentChanged(message)
            }

            override fun onDoneClick() {
                // Text is already sent to the manager on every change, so Done only needs to close
                // the window.
                popupWindow.dismiss()
            }
        }
        binding.customCommentInputView.setListener(customCommentCallback)
        binding.customCommentInputView.setInitComment(customCommentManager.customComment)
        binding.customCommentInputView.setInitHistory(customCommentManager.getCommentsHistory())

        // show
        popupWindow.showAtLocation(
            parent,
            Gravity.NO_GRAVITY,
            openDrawerButton?.let {
                // Placed to the right of the drawer button. For example, x 16, width 48 and
                // padding 8 give 72. With no button, both coordinates fall back to 200 px.
                it.x.toInt() + (openDrawerButton?.width
                    ?: 0) + resources.getDimensionPixelSize(R.dimen.default_padding)
            } ?: 200,
            openDrawerButton?.y?.toInt() ?: 200,
        )
    }

    private fun removeCustomCommentInputPopup() {
        customCommentInputPopup?.dismiss()
        customCommentInputPopup = null
        customCommentCallback = null
        customCommentInputView = null
    }

    //endregion

    //region CONTINUE TASK POPUP

    private var continueTaskCallback: ContinueTaskViewListener? = null
    private var continueTaskView: ContinueTaskView? = null

    internal fun showContinueTaskPopup(state: ContinueTaskSuggestion) {
        // Only one continue-task popup at a time. The guard is the view field, which the dismiss
        // block clears.
        if (continueTaskView != null) return
        val parent: ViewGroup
        var isCenterPosition: Boolean
        // Anchored under the left panel when there is one, otherwise centred in the main
        // container.
        if (leftPanelView != null) {
            parent = leftPanelView!!
            isCenterPosition = false
        } else {
            parent = mainContainer
            isCenterPosition = true
        }
        val binding = inflater(parent)?.let { PopupContinueTaskBinding.inflate(it) } ?: return

        val popupWindow = binding.popup(false) {
            continueTaskCallback = null
            continueTaskView = null

            // Dismissal is reported here on every close, including after an action has already
            // been reported.
            continueTaskSuggestionManager.onSuggestedDialogDismissed()
        }

        // measure
        val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        binding.root.measure(measureSpec, measureSpec)

        // update
        continueTaskView = binding.continueTaskView
        continueTaskCallback = object : ContinueTaskViewListener {
            override fun onStatusSelected(task: FlightTaskLite, status: UserTaskStatus) {
                // IN_PROGRESS is handled only for FLIGHT_REQUEST_MANUAL tasks; other types get an
                // error toast. In both cases the action counts as performed. COMPLETED and FAILED
                // update the status. Any other status does nothing except close the popup.
                when (status) {
                    UserTaskStatus.IN_PROGRESS -> {
                        if (task.type == TaskType.FLIGHT_REQUEST_MANUAL) {
                            // Runs in lifecycleScope, so the work is cancelled with the fragment's
                            // lifecycle.
                            lifecycleScope.launch {
                                onStatusSelectedFlightRequest(this@BaseAutoflyFragment, task)
                            }
                        } else {
                            showToast(R.string.error_happened)
                        }
                        continueTaskSuggestionManager.onSuggestedDialogActionPerformed()
                    }

                    UserTaskStatus.COMPLETED,
                    UserTaskStatus.FAILED,
                        -> {
                        flightTasksManager.changeTaskStatus(
                            taskId = task.id,
                            toStatus = status,
                        )
                        continueTaskSuggestionManager.onSuggestedDialogActionPerformed()
                    }

                    else -> {
                        // skip
                    }
                }
                popupWindow.dismiss()
            }

            override fun onDismiss() {
                popupWindow.dismiss()
            }
        }
        binding.continueTaskView.setListener(continueTaskCallback)
        binding.continueTaskView.setState(state)

        // show
        if (isCenterPosition) {
            popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0)
        } else {
            val offset = CommonPopups.popupOffsetByPosition(
                binding.root.measuredWidth,
                binding.root.measuredHeight,
                parent,
                0,
                0,
            )
            popupWindow.showAsDropDown(parent, offset.first, offset.second)
        }
    }

    /**
     * Clears the references so that showContinueTaskPopup accepts a new popup.
     */
    private fun removeContinueTaskPopup() {
        continueTaskCallback = null
        continueTaskView = null
    }

    //endregion

    //region WAYPOINT COMMENT

    private var waypointCommentViewId: Int? = null

    /**
     * The overlay is shown only when there is a target waypoint message and the UI is not in
     * missions state.
     */
    private fun updateWaypointCommentView() {
        if (missionUIManager.uiState.targetWaypointMessage == null) {
            removeWaypointCommentView()
            return
        }
        if (baseUIViewModel.uiState.isMissions) {
            removeWaypointCommentView()
        } else {
            addWaypointCommentView()
        }
    }

    private fun addWaypointCommentView() {
        // An overlay that already exists is updated in place instead of being added again.
        if (waypointCommentViewId != null) {
            waypointCommentView?.setComment(
                comment = missionUIManager.uiState.targetWaypointMessage,
                index = missionUIManager.uiState.targetExecutingIndex,
                color = missionUIManager.uiState.targetWaypointColor,
            )
            return
        }

        // requireContext throws when the fragment is detached. runCatching swallows that and any
        // layout failure.
        runCatching {
            val contextNonNull = requireContext()

            val v = WaypointCommentView(contextNonNull)
            val viewDrone: View? = telemetryView ?: djiTelemetryView
            // The width is 120% of the telemetry view, so 300 px gives 360 px. A width of 0 means
            // match-constraint in ConstraintLayout, so the view spans its start and end
            // constraints.
            val width = viewDrone?.width?.run { this + (this * 0.2).toInt() } ?: 0
            v.layoutParams = ConstraintLayout.LayoutParams(width, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            v.id = View.generateViewId()
            waypointCommentViewId = v.id
            mainContainer.addView(v)

            // prepare
            val droneWidget = fpvWidget
            // Drawn one unit above whichever is higher, the FPV widget or the map (each defaults
            // to 2). For example, 4 and 2 give 5.
            val elevation = max(droneWidget?.translationZ ?: 2f, autoflyMap?.translationZ ?: 2f)

            // The start and end constraints both use the same view, so the overlay is centred on
            // the drone view and sits above it with half_padding. Without that view, it sits above
            // the main container's top.
            val itemId = viewDrone?.id ?: mainContainer.id
            val itemSide = viewDrone?.id ?: mainContainer.id
            val set = ConstraintSet()
            // Cloning keeps the container's existing constraints, so applyTo changes only this
            // view.
            set.clone(mainContainer)
            set.setTranslationZ(v.id, elevation + 1)
            set.connect(
                v.id, ConstraintSet.START,
                itemId, ConstraintSet.START
            )
            set.connect(
                v.id, ConstraintSet.END,
                itemSide, ConstraintSet.END
            )
            set.connect(
                v.id, ConstraintSet.BOTTOM,
                itemId, ConstraintSet.TOP,
                v.resources.getDimensionPixelSize(R.dimen.half_padding)
            )
            set.applyTo(mainContainer)

            val comment = missionUIManager.uiState.targetWaypointMessage
            val color = missionUIManager.uiState.targetWaypointColor
            v.setComment(comment, missionUIManager.uiState.targetExecutingIndex, color)
        }
    }

    private fun removeWaypointCommentView() {
        // The id is cleared even if removeView throws, so a later add creates a fresh view.
        if (waypointCommentViewId == null) return
        runCatching {
            waypointCommentView?.let { mainContainer.removeView(it) }
        }
        waypointCommentViewId = null
    }

    //endregion
}
