package com.dorsalix.icarus.ui_screen_autofly

import android.content.Intent
import android.util.TypedValue
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.viewbinding.ViewBinding
import com.dorsalix.icarus.core_common.ResizeAnimation
import com.dorsalix.icarus.core_common.base.BaseBindingFragment
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.gone
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_sdk_architecture.isMissions
import com.dorsalix.icarus.ui_missions.MissionsView
import com.dorsalix.icarus.ui_missions.models.MissionViewFileListener
import android.widget.ImageView

abstract class BaseAutoflyFragment<T : ViewBinding> : BaseBindingFragment<T>() {

    /**
     * Registered during construction because result launchers must be registered before the
     * fragment is started.
     */
    private val missionImportLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { }

    /**
     * the id of the close mission button,
     * the button is added and removed programmatically
     **/
    private var closeMissionButtonId: Int? = null
    private var missionViewResizeAnimation: ResizeAnimation? = null
    private var missionViewCallack: MissionViewFileListener? = null

    internal fun resizeMissionView(isMinimised: Boolean) {
        // An id of 0 means no mission view exists, so any leftover animation is dropped.
        if (baseUIViewModel.uiState.missionsViewId == 0) {
            missionViewResizeAnimation?.cancel()
            missionViewResizeAnimation = null
            return
        }
        runCatching {
            // A running animation is cancelled first so two animations never size the same view at
            // once.
            if (missionViewResizeAnimation?.hasEnded() == false) {
                missionViewResizeAnimation?.cancel()
                missionViewResizeAnimation = null
            }
            val missionView = mainContainer.getViewById(baseUIViewModel.uiState.missionsViewId) ?: return@runCatching
            // Minimised gives the mission view 35% of the container width, otherwise half. With a
            // 1000 px container that is 350 px or 500 px, and the fpv widget and map get the
            // remaining 650 px or 500 px.
            missionViewResizeAnimation = ResizeAnimation(
                missionView,
                endWidth = if (isMinimised) (mainContainer.width * 0.35f).toInt() else (mainContainer.width / 2)
            ) {
                if (baseUIViewModel.uiState.isMissions()) {
                    fpvWidget?.run {
                        // relayout the fpv widget
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.width = if (isMinimised) (mainContainer.width * 0.65f).toInt() else (mainContainer.width / 2)
                        params.height = mainContainer.height / 2
                        params.constrainedWidth = false
                        params.constrainedHeight = false
                        // Other horizontal and vertical anchors are cleared so the fpv widget is
                        // pinned only to the top-start corner, at half the container height.
                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.endToStart = ConstraintLayout.LayoutParams.UNSET
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        layoutParams = params
                    }
                    autoflyMap?.run {
                        // relayout the map
                        val params = layoutParams as ConstraintLayout.LayoutParams
                        params.width = if (isMinimised) (mainContainer.width * 0.65f).toInt() else (mainContainer.width / 2)
                        params.height = mainContainer.height / 2
                        params.constrainedWidth = false
                        params.constrainedHeight = false
                        // The map is pinned to the bottom-start corner below the fpv widget, so
                        // the two stack in the left column.
                        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        params.startToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.endToStart = ConstraintLayout.LayoutParams.UNSET
                        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
                        params.topToTop = ConstraintLayout.LayoutParams.UNSET
                        params.topToBottom = ConstraintLayout.LayoutParams.UNSET
                        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        params.bottomToTop = ConstraintLayout.LayoutParams.UNSET
                        layoutParams = params
                    }

                    fpvWidget?.requestLayout()
                    autoflyMap?.requestLayout()
                }
            }
            missionView.startAnimation(missionViewResizeAnimation)
        }
    }

    private fun addMissionView() {
        if (baseUIViewModel.uiState.missionsViewId != 0) {
            return
        }
        runCatching {
            val context = requireContext()
            val missionsView = MissionsView(context).apply {
                // A size of 0 means match-constraint, so the percent width set below applies.
                this.layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(0, 0)
                this.id = View.generateViewId()
                // Recording the id makes the guard in addMissionView skip later calls, so only one
                // mission view is added.
                baseUIViewModel.onMissionViewAdded(this.id)
            }
            // Inserted at childCount - 2 so the last two existing children stay drawn above the
            // mission view.
            mainContainer.addView(missionsView, mainContainer.childCount - 2)
            ConstraintSet().apply {
                this.clone(mainContainer)
                // These fractions match the 0.35 and 0.5 widths used in resizeMissionView.
                this.constrainPercentWidth(missionsView.id, if (missionStatusManager.missionStatus.canBeMinimised) 0.35f else 0.5f)
                this.connect(missionsView.id, ConstraintSet.TOP, mainContainer.id, ConstraintSet.TOP, 0)
                this.connect(missionsView.id, ConstraintSet.END, mainContainer.id, ConstraintSet.END, 0)
                this.connect(missionsView.id, ConstraintSet.BOTTOM, mainContainer.id, ConstraintSet.BOTTOM, 0)
                this.applyTo(mainContainer)
            }

            missionViewCallack =  object : MissionViewFileListener {
                override fun selectImportMission() {
                    runCatching {
                        // Any file type is offered. If the picker cannot be launched, a toast is
                        // shown instead of a crash.
                        missionImportLauncher.launch(Intent(Intent.ACTION_OPEN_DOCUMENT).apply { addCategory(Intent.CATEGORY_OPENABLE); type = "*/*" })
                    }.onFailure { showToast(R.string.error_importing_kmz_mission) }
                }
            }
            missionsView.setListener(missionViewCallack)

            eventsManager.provideEvent(AutoflyEvent.FlightTasksPanelOpened)

            val closeMissionImageButton = ImageView(context).apply {
                // The button is square, with the same dimension for width and height.
                resources.getDimensionPixelSize(R.dimen.dimen_close_mission_button_size).let {
                    this.layoutParams = androidx.constraintlayout.widget.ConstraintLayout.LayoutParams(it, it)
                }
                this.id = View.generateViewId()
                closeMissionButtonId = this.id
                val outValue = TypedValue()
                context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
                setBackgroundResource(outValue.resourceId)
                setImageResource(R.drawable.ic_fullscreen_white_24dp)
                setTint(R.color.white)
                resources.getDimensionPixelSize(R.dimen.medium_padding).let { setPadding(it, it, it, it) }
            }
            mainContainer.addView(closeMissionImageButton)
            ConstraintSet().apply {
                this.clone(mainContainer)
                // The raised translation keeps the button drawn above the mission view and the
                // other children.
                this.setTranslationZ(closeMissionImageButton.id, 16f)
                this.connect(closeMissionImageButton.id, ConstraintSet.TOP, mainContainer.id, ConstraintSet.TOP, 0)
                this.connect(closeMissionImageButton.id, ConstraintSet.START, mainContainer.id, ConstraintSet.START, 0)
                this.applyTo(mainContainer)
            }
            closeMissionImageButton.setOnClickListener {
                baseUIViewModel.onMissionClose()
            }
        }
    }

    private fun removeMissionView() {
        if (baseUIViewModel.uiState.missionsViewId == 0) {
            return
        }
        missionViewCallack = null
        runCatching {
            if (baseUIViewModel.uiState.missionsViewId != 0) {
                mainContainer.removeView(mainContainer.getViewById(baseUIViewModel.uiState.missionsViewId))
            }
            // The button is hidden first, and is removed only if addMissionView recorded its id.
            closeMissionButton?.gone()
            baseUIViewModel.onMissionViewRemoved()
            if (closeMissionButtonId != null) {
                closeMissionButton?.let(mainContainer::removeView)
            }
        }
        // These steps run even if removal inside runCatching failed, so the id is reset and the
        // closed event is always sent.
        closeMissionButtonId = null
        eventsManager.provideEvent(AutoflyEvent.FlightTasksPanelClosed)
    }

    internal fun returnToVideoFeedOnStart() {
        // Closes only when the config asks for it and the missions view is currently shown.
        if (missionConfigManager.missionConfig.isAutoCloseMissionViewOnStart && baseUIViewModel.isStateMissions()) {
            baseUIViewModel.onMissionClose()
        }
    }
}
