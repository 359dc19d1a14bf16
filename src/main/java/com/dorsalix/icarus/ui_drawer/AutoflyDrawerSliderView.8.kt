package com.dorsalix.icarus.ui_drawer

import android.content.Context
import android.content.res.ColorStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.nameText
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.extensions.textColorRes
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.RemoteAccess
import com.dorsalix.icarus.ui_drawer.items.CustomControlsItem
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomRCItem

// Builds the lists of sub-menu drawer items for the remote control, controls,
// remote controller, gimbal and laser rangefinder sections, and sets their icons, texts and
// colours from the current view model state.
class AutoflyDrawerSliderView(context: Context) : MaterialDrawerSliderView(context), LifecycleOwner {

    /**
     * Each list is a snapshot: every state value is read once when the list is built, so the items
     * do not change until the list is built again.
     */
    private fun getRcChildItems() = listOfNotNull(
        backItem,
        CustomDrawerItem().apply {
            // The library tells items apart by identifier in click and selection handling, so each
            // number here must stay unique and unchanged.
            identifier = 7L
            nameRes = R.string.menu_remote_control_al_nb
            leftIconRes = R.drawable.ic_videocam_off_solid_24px
            // The checkmark goes on at most one of the four access items; none is marked when the
            // data source or its value is null.
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.NO_BROADCAST) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        },
        CustomDrawerItem().apply {
            identifier = 16L
            nameRes = R.string.broadcast_only
            leftIconRes = R.drawable.ic_videocam_solid_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.BROADCAST_ONLY) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        },
        CustomDrawerItem().apply {
            identifier = 17L
            nameRes = R.string.camera_control
            leftIconRes = R.drawable.ic_video_call_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.CAMERA_CONTROL) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        },
        CustomDrawerItem().apply {
            identifier = 18L
            nameRes = R.string.camera_and_drone_control
            leftIconRes = R.drawable.ic_control_camera_24px
            if (viewModel.dataSource?.currentRemoteAccess?.value == RemoteAccess.FULL_CONTROL) {
                rightIconRes = R.drawable.ic_done_24px
                rightIconColorRes = R.color.green
            }
        }
    )

    /**
     * Uses listOf, not listOfNotNull, so the back item is kept even if it is null.
     */
    private fun getControlsItem() = listOf(
        backItem,
        CustomControlsItem { code -> this@AutoflyDrawerSliderView.viewModel.actionsExecutor?.executeAction(SliderActionWithParam(
            SliderAction.MOVE_IN_DIRECTION, code)) }.apply {
            // Each direction code from the control pad is sent as a MOVE_IN_DIRECTION action with
            // the code as its parameter.
            identifier = 15L
        }
    )

    /**
     * If the data source is null, every button toggle is false and every current command is passed
     * as null.
     */
    private fun getRemoteControllerItems() = listOf(
        backItem,
        CustomRCItem(
            showBottomLR = viewModel.dataSource?.fiveDButtonEnable ?: false,
            showTopLR = viewModel.dataSource?.lrButtonsEnable ?: false,
            showC3Btn = viewModel.dataSource?.c3ButtonEnable ?: false,
            show5DBtnInfo = viewModel.dataSource?.show5DButtonInfo ?: false,
            btnC1Value = viewModel.dataSource?.c1CurrentCommand?.value,
            btnC2Value = viewModel.dataSource?.c2CurrentCommand?.value,
            btnC3Value = viewModel.dataSource?.c3CurrentCommand?.value,
            btn5DValue = viewModel.dataSource?.fiveDCurrentCommand?.value,
            btn5DLValue = viewModel.dataSource?.fiveDLeftCurrentCommand?.value,
            btn5DRValue = viewModel.dataSource?.fiveDRightCurrentCommand?.value,
            btn5DUValue = viewModel.dataSource?.fiveDUpCurrentCommand?.value,
            btn5DDValue = viewModel.dataSource?.fiveDDownCurrentCommand?.value,
            btnL1Value = viewModel.dataSource?.l1CurrentCommand?.value,
            btnL2Value = viewModel.dataSource?.l2CurrentCommand?.value,
            btnL3Value = viewModel.dataSource?.l3CurrentCommand?.value,
            btnR1Value = viewModel.dataSource?.r1CurrentCommand?.value,
            btnR2Value = viewModel.dataSource?.r2CurrentCommand?.value,
            btnR3Value = viewModel.dataSource?.r3CurrentCommand?.value,
            onRCButtonClickListener = { pair ->
                this@AutoflyDrawerSliderView.viewModel.actionsExecutor?.setButtonAction(
                    pair.first, pair.second)
            }
        ).apply {
            identifier = 47L
        }
    )

    /**
     * listOfNotNull drops the two optional entries below when their settings flag is not exactly
     * true, which includes a null data source.
     */
    private fun getGimbalItems() = listOfNotNull(
        backItem,
        CustomDrawerItem().apply {
            identifier = 50L
            // The text is resolved from the context once at build time.
            nameText = context.getString(R.string.reset_gimbal)
        },
        CustomDrawerItem().apply {
            identifier = 51L
            nameRes = R.string.gimbal_mode
            rightIconRes = R.drawable.ic_arrow_right_24px
        },
        if (viewModel.dataSource?.movementProfileSettingsEnable == true)
            CustomDrawerItem().apply {
                identifier = 60L
                nameRes = R.string.gimbal_movement_profile
                rightIconRes = R.drawable.ic_arrow_right_24px
            }
        else null,
        if (viewModel.dataSource?.gimbalRestoreSettingsEnable == true)
            CustomDrawerItem().apply {
                identifier = 64L
                nameText = context.getString(R.string.movement_profile_restore)
                secondaryText1 = context.getString(R.string.movement_profile_restore_description)
            }
        else null
    )

    private fun getLrfItems() = listOfNotNull(
        backItem,
        CustomDrawerItem().apply {
            identifier = 119L
            nameRes = R.string.lrf_enable
            // Shows "off" when the state is missing, as well as when it is disabled.
            rightTextRes = if (viewModel.dataSource?.lrfState?.value?.isEnabled == true) R.string.on else R.string.off
        },
        CustomDrawerItem().apply {
            identifier = 120L
            secondaryTextAboveRes = R.string.lrf_work_mode
            // Falls back to the unknown label when the state or its work mode is null.
            nameRes = viewModel.dataSource?.lrfState?.value?.workMode?.visibleNameRes() ?: R.string.lrf_work_mode_unknown
            rightIconRes = R.drawable.ic_arrow_right_24px
        },
        CustomDrawerItem().apply {
            identifier = 121L
            secondaryTextAboveRes = R.string.lrf_measure_state
            nameRes = viewModel.dataSource?.lrfState?.value?.measureState?.visibleNameRes() ?: R.string.lrf_measure_state_unknown
            // When the measure state is null, the text is white.
            textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                viewModel.dataSource?.lrfState?.value?.measureState?.textColorRes() ?: R.color.white))
        },
        CustomDrawerItem().apply {
            identifier = 122L
            secondaryTextAboveRes = R.string.lrf_target_distance
            // A missing distance is formatted as 0, and missing units default to metric.
            nameText = metricCheckFormatted(
                distance = viewModel.dataSource?.lrfState?.value?.targetDistance ?: 0f,
                isMetric = viewModel.dataSource?.isMetricSystem?.value ?: true)
            // Only an exact 0f turns the text yellow. A null distance is also shown as 0 but stays
            // white, because null is not equal to 0f.
            textColor = ColorStateList.valueOf(ContextCompat.getColor(context,
                if(viewModel.dataSource?.lrfState?.value?.targetDistance == 0f) R.color.yellow else R.color.white))
        },
    )
}
