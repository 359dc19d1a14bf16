/*
 * Builds the popup menus and pickers used by the missions screens, each anchored to a tapped view.
 * The hand-built popups inflate a binding, create a popup from it, set up item state and click
 * listeners, then measure the root and place it with CommonPopups.popupOffsetByPosition before
 * showAsDropDown. The list pickers all delegate to CommonPopups.showSingleSelectPopup, passing
 * labels and a start position, and map the chosen position back to a value from the same list. No
 * state is kept between calls; every choice goes straight back through the caller's lambda.
 */
package com.dorsalix.icarus.ui_missions.views

import android.view.View
import com.dorsalix.icarus.core_common.extensions.formattedStringId
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.ui.inflater
import com.dorsalix.icarus.core_common.ui.popup
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_models.local.BaseMissionHeadingMode
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionAPI
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionWaypointsStopMode
import com.dorsalix.icarus.core_models.local.mission.BaseMissionFinishAction
import com.dorsalix.icarus.core_models.local.mission.ExecuteRCLostAction
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.rest.WaypointTurnModeDTO
import com.dorsalix.icarus.ui_common.CommonPopups
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.PopupChangeNumberBinding
import com.dorsalix.icarus.ui_missions.databinding.PopupMissionActionsBinding
import com.dorsalix.icarus.ui_missions.databinding.PopupTasksTypeBinding
import com.dorsalix.icarus.ui_missions.models.TaskOption
import com.dorsalix.icarus.ui_missions.models.visibleName

/**
 * Stateless holder, so every function can be called from any screen that has an anchor view, and
 * each call builds a fresh popup.
 */
object MissionPopups {

    /**
     * Sort and action menu: picking any sort row, sync or import runs the matching callback and
     * then dismisses the popup, so each popup delivers at most one choice.
     */
    fun showOtherActionsPopup(
        anchor: View,
        currentSortType: MissionSortType,
        suggestedEnable: Boolean = false,
        isFlightTasks: Boolean,
        onImportMissionClick: () -> Unit,
        onSyncClick: () -> Unit,
        onSortTypeSelect: (MissionSortType)->Unit
    ) {
        // If the anchor yields no inflater the function returns before anything is shown, and none
        // of the callbacks can ever fire.
        with(PopupMissionActionsBinding.inflate(anchor.inflater() ?: return)){
            // Created before the listeners so every click lambda below can capture it and dismiss
            // it.
            val popup = popup()
            val context = root.context

            // Each sort row gets its type, a listener that reports that same type, and a selected
            // flag that is true only when it matches currentSortType.
            dateAsc.setSortType(MissionSortType.DATE_ASC)
            dateAsc.setOnItemClickListener {
                onSortTypeSelect(MissionSortType.DATE_ASC)
                popup.dismiss()
            }
            dateAsc.setTypeSelected(currentSortType == MissionSortType.DATE_ASC)

            dateDest.setSortType(MissionSortType.DATE_DEST)
            dateDest.setOnItemClickListener {
                onSortTypeSelect(MissionSortType.DATE_DEST)
                popup.dismiss()
            }
            dateDest.setTypeSelected(currentSortType == MissionSortType.DATE_DEST)

            nameAsc.setSortType(MissionSortType.NAME_ASC)
            nameAsc.setOnItemClickListener {
                onSortTypeSelect(MissionSortType.NAME_ASC)
                popup.dismiss()
            }
            nameAsc.setTypeSelected(currentSortType == MissionSortType.NAME_ASC)

            nameDest.setSortType(MissionSortType.NAME_DEST)
            nameDest.setOnItemClickListener {
                onSortTypeSelect(MissionSortType.NAME_DEST)
                popup.dismiss()
            }
            nameDest.setTypeSelected(currentSortType == MissionSortType.NAME_DEST)

            suggested.setSortType(MissionSortType.SUGGESTED)
            suggested.setOnItemClickListener {
                onSortTypeSelect(MissionSortType.SUGGESTED)
                popup.dismiss()
            }

            suggested.setTypeSelected(currentSortType == MissionSortType.SUGGESTED)
            // Hidden rather than disabled when suggestedEnable is false, which is also the
            // default, so callers must opt in to see this row.
            suggested.visibleElseGone(suggestedEnable)

            // The same sync row serves both lists; only its label switches between the tasks and
            // missions strings.
            reloadLabel.setText(context.getText(if (isFlightTasks) R.string.sync_tasks else R.string.sync_missions))
            reloadItem.setOnClickListener {
                onSyncClick()
                popup.dismiss()
            }

            importMissionItem.setOnClickListener {
                onImportMissionClick()
                popup.dismiss()
            }

            // MEASURE
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
            )
            // The popup is not laid out yet, so measuring with UNSPECIFIED specs gives its natural
            // width and height, which the offset calculation needs before showing.
            root.measure(measureSpec, measureSpec)
            // Offsets are computed from the measured size and the anchor; this menu always passes
            // 0, 0 as extra offsets.
            val (x, y) = CommonPopups.popupOffsetByPosition(
                root.measuredWidth, root.measuredHeight, anchor, 0, 0
            )
            popup.showAsDropDown(anchor, x, y)
        }
    }

    /**
     * Type switcher: types in disabledTypes are hidden, and the current type has its label and
     * icon tinted autofly_green while the others are white.
     */
    fun showTasksTypePopup(
        anchor: View,
        currentMissionType: FlightTasksUIType,
        disabledTypes: List<FlightTasksUIType> = emptyList(),
        onMissionTypeSelect: (FlightTasksUIType)->Unit
    ) {
        with(PopupTasksTypeBinding.inflate(anchor.inflater() ?: return)){
            val popup = popup()

            // Only listed types are hidden; an empty list shows all six rows. If
            // currentMissionType is itself disabled, no visible row is highlighted.
            tasksItem.visibleElseGone(!disabledTypes.contains(FlightTasksUIType.TASKS))
            tasksLabel.textColor(if (currentMissionType == FlightTasksUIType.TASKS) R.color.autofly_green else R.color.white)
            tasksIcon.setTint(if (currentMissionType == FlightTasksUIType.TASKS) R.color.autofly_green else R.color.white)

            smartInspectItem.visibleElseGone(!disabledTypes.contains(FlightTasksUIType.SMART_INSPECT))
            smartInspect.textColor(if (currentMissionType == FlightTasksUIType.SMART_INSPECT) R.color.autofly_green else R.color.white)
            smartInspectIcon.setTint(if (currentMissionType == FlightTasksUIType.SMART_INSPECT) R.color.autofly_green else R.color.white)

            jobsItem.visibleElseGone(!disabledTypes.contains(FlightTasksUIType.JOBS))
            jobsLabel.textColor(if (currentMissionType == FlightTasksUIType.JOBS) R.color.autofly_green else R.color.white)
            jobsIcon.setTint(if (currentMissionType == FlightTasksUIType.JOBS) R.color.autofly_green else R.color.white)

            waypointMissionsItem.visibleElseGone(!disabledTypes.contains(FlightTasksUIType.WAYPOINTS))
            waypoints.textColor(if (currentMissionType == FlightTasksUIType.WAYPOINTS) R.color.autofly_green else R.color.white)
            waypointIcon.setTint(if (currentMissionType == FlightTasksUIType.WAYPOINTS) R.color.autofly_green else R.color.white)

            mappingMissionsItem.visibleElseGone(!disabledTypes.contains(FlightTasksUIType.MAPPING))
            mappingLabel.textColor(if (currentMissionType == FlightTasksUIType.MAPPING) R.color.autofly_green else R.color.white)
            mappingIcon.setTint(if (currentMissionType == FlightTasksUIType.MAPPING) R.color.autofly_green else R.color.white)

            corridorMissionsItem.visibleElseGone(!disabledTypes.contains(FlightTasksUIType.CORRIDOR))
            corridorLabel.textColor(if (currentMissionType == FlightTasksUIType.CORRIDOR) R.color.autofly_green else R.color.white)
            corridorIcon.setTint(if (currentMissionType == FlightTasksUIType.CORRIDOR) R.color.autofly_green else R.color.white)

            // Each row reports its own type, even the one already current, and then closes the
            // popup.
            tasksItem.setOnClickListener {
                onMissionTypeSelect(FlightTasksUIType.TASKS)
                popup.dismiss()
            }
            smartInspectItem.setOnClickListener {
                onMissionTypeSelect(FlightTasksUIType.SMART_INSPECT)
                popup.dismiss()
            }

            jobsItem.setOnClickListener {
                onMissionTypeSelect(FlightTasksUIType.JOBS)
                popup.dismiss()
            }

            waypointMissionsItem.setOnClickListener {
                onMissionTypeSelect(FlightTasksUIType.WAYPOINTS)
                popup.dismiss()
            }

            corridorMissionsItem.setOnClickListener {
                onMissionTypeSelect(FlightTasksUIType.CORRIDOR)
                popup.dismiss()
            }

            mappingMissionsItem.setOnClickListener {
                onMissionTypeSelect(FlightTasksUIType.MAPPING)
                popup.dismiss()
            }

            // MEASURE
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            // Same measure-then-position order as the sort menu, again with zero extra offsets.
            root.measure(measureSpec, measureSpec)
            val (x, y) = CommonPopups.popupOffsetByPosition(
                root.measuredWidth, root.measuredHeight, anchor, 0, 0
            )
            popup.showAsDropDown(anchor, x, y)
        }
    }

    /**
     * Offers every BaseMissionFinishAction in declaration order, with localized labels, so list
     * position equals enum position in both directions.
     */
    fun showFinishActionPopup(
        anchor: View,
        initValue: BaseMissionFinishAction,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (BaseMissionFinishAction)->Unit
    ) {
        // The null check drops a callback without a position; otherwise the position indexes
        // entries, the same list the labels came from.
        CommonPopups.showSingleSelectPopup(anchor, BaseMissionFinishAction.entries.map {
            anchor.context.getString(it.formattedStringId())
        }, initValuePosition = BaseMissionFinishAction.entries.indexOf(initValue), xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(BaseMissionFinishAction.entries[it]) }
        })
    }

    /**
     * Same pattern as the finish action picker, over all ExitOnRCLost entries.
     */
    fun showOnRCLostPopup(
        anchor: View,
        initValue: ExitOnRCLost,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (ExitOnRCLost)->Unit
    ) {
        CommonPopups.showSingleSelectPopup(anchor, ExitOnRCLost.entries.map {
            anchor.context.getString(it.formattedStringId())
        }, initValuePosition = ExitOnRCLost.entries.indexOf(initValue), xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(ExitOnRCLost.entries[it]) }
        })
    }

    /**
     * Unlike the enum-wide pickers, only the caller's values are offered; labels and the returned
     * value both come from that list, so their order must match.
     */
    fun showLostActionPopup(
        anchor: View,
        initValue: ExecuteRCLostAction,
        values: List<ExecuteRCLostAction>,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (ExecuteRCLostAction)->Unit
    ) {
        // indexOf is passed as-is, so an initValue missing from values gives a start position of
        // -1.
        CommonPopups.showSingleSelectPopup(anchor, values.map {
            anchor.context.getString(it.formattedStringId())
        }, initValuePosition = values.indexOf(initValue), xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(values[it]) }
        })
    }

    /**
     * Labels are the raw enum names, not localized strings.
     */
    fun showChangeAPIPopup(
        anchor: View,
        initValue: AutoflyMissionAPI,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (AutoflyMissionAPI)->Unit
    ) {
        CommonPopups.showSingleSelectPopup(anchor, AutoflyMissionAPI.entries.map {
            it.name
        }, initValuePosition = AutoflyMissionAPI.entries.indexOf(initValue), xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(AutoflyMissionAPI.entries[it]) }
        })
    }

    /**
     * Int stepper: the caller owns the value. Each button calls changeIndexBy with a signed step
     * and displays the returned value plus displayDiff, so a zero-based index can be shown as
     * one-based.
     */
    fun showNumberChangePopup(
        anchor: View,
        initValue: Int = 0,
        displayDiff: Int = 1,
        minDiff: Int = 1,
        maxDiff: Int = 10,
        title: Int? = null,
        buttonText: Int? = null,
        xOffset: Int = 0,
        yOffset: Int = 0,
        changeIndexBy: (Int)->Int
    ) {
        // Returns early without a popup if no inflater is available, as the menus do.
        with(PopupChangeNumberBinding.inflate(anchor.inflater() ?: return)) {
            val popup = popup()
            // The title row and the button row are each shown only when their string resource id
            // is given.
            title?.let { changeNumberLabel.text = anchor.context.getString(it) }
            changeNumberLabel.visibleElseGone(title != null)
            save.visibleElseGone(buttonText != null)
            buttonText?.let { save.text = anchor.context.getString(it) }
            // Shown before any press; with the defaults, initValue 0 and displayDiff 1 display
            // "1".
            changeNumberValue.text = "${initValue + displayDiff}"
            // Button labels follow the step sizes; the defaults give "-1", "-10", "+1" and "+10".
            minusMin.text = "${-minDiff}"
            minusMax.text = "${-maxDiff}"
            plusMin.text = "+$minDiff"
            plusMax.text = "+$maxDiff"
            // The display trusts the callback's return value: if index 0 is already at 0 and
            // changeIndexBy(-1) clamps and returns 0, the label still shows 1.
            minusMin.setOnClickListener {
                changeNumberValue.text = "${changeIndexBy(-minDiff) + displayDiff}"
            }
            minusMax.setOnClickListener {
                changeNumberValue.text = "${changeIndexBy(-maxDiff) + displayDiff}"
            }
            plusMin.setOnClickListener {
                changeNumberValue.text = "${changeIndexBy(minDiff) + displayDiff}"
            }
            plusMax.setOnClickListener {
                changeNumberValue.text = "${changeIndexBy(maxDiff) + displayDiff}"
            }
            // Saving only closes the popup; every step has already been reported through
            // changeIndexBy, so nothing is applied here.
            save.setOnClickListener {
                popup.dismiss()
            }

            // MEASURE
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
            )
            root.measure(measureSpec, measureSpec)
            val (x, y) = CommonPopups.popupOffsetByPosition(
                root.measuredWidth, root.measuredHeight, anchor, xOffset, yOffset
            )
            popup.showAsDropDown(anchor, x, y)
        }
    }

    /**
     * Float version of the stepper, same flow, except the shown value goes through formatSpeed and
     * the callback is changeBy.
     */
    fun showNumberChangePopup(
        anchor: View,
        initValue: Float = 0f,
        displayDiff: Float = 1f,
        minDiff: Float = 1f,
        maxDiff: Float = 10f,
        title: Int? = null,
        buttonText: Int? = null,
        xOffset: Int = 0,
        yOffset: Int = 0,
        changeBy: (Float)->Float
    ) {
        with(PopupChangeNumberBinding.inflate(anchor.inflater() ?: return)) {
            val popup = popup()
            title?.let { changeNumberLabel.text = anchor.context.getString(it) }
            changeNumberLabel.visibleElseGone(title != null)
            save.visibleElseGone(buttonText != null)
            buttonText?.let { save.text = anchor.context.getString(it) }
            // The start value is initValue plus displayDiff, e.g. 5f plus the default 1f gives 6f
            // before formatting.
            changeNumberValue.text = (initValue + displayDiff).formatSpeed()
            // Float steps print with Kotlin's default float text, so the defaults give "-1.0" and
            // "+10.0".
            minusMin.text = "${-minDiff}"
            minusMax.text = "${-maxDiff}"
            plusMin.text = "+$minDiff"
            plusMax.text = "+$maxDiff"
            minusMin.setOnClickListener {
                changeNumberValue.text = (changeBy(-minDiff) + displayDiff).formatSpeed()
            }
            minusMax.setOnClickListener {
                changeNumberValue.text = (changeBy(-maxDiff) + displayDiff).formatSpeed()
            }
            plusMin.setOnClickListener {
                changeNumberValue.text = (changeBy(minDiff) + displayDiff).formatSpeed()
            }
            plusMax.setOnClickListener {
                changeNumberValue.text = (changeBy(maxDiff) + displayDiff).formatSpeed()
            }
            save.setOnClickListener {
                popup.dismiss()
            }

            // MEASURE
            val measureSpec = View.MeasureSpec.makeMeasureSpec(
                0, View.MeasureSpec.UNSPECIFIED
            )
            root.measure(measureSpec, measureSpec)
            val (x, y) = CommonPopups.popupOffsetByPosition(
                root.measuredWidth, root.measuredHeight, anchor, xOffset, yOffset
            )
            popup.showAsDropDown(anchor, x, y)
        }
    }

    /**
     * Fixed picker: label position i maps to element i of the value list in the callback, and
     * position 0 maps to null.
     */
    fun showDroneEnumPopup(
        anchor: View,
        initValue: Int? = null,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (Int?)->Unit
    ) {
        // initValue is used directly as the start position, and null starts on position 0.
        CommonPopups.showSingleSelectPopup(anchor, listOf("Auto", "89 (M350 RTK)", "60 (M300 RTK)", "67 (M30/M30T)", "77 (M3E/M3T/M3M)"), initValuePosition = initValue ?: 0, xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(listOf(null, 89, 60, 67, 77)[it]) }
        })
    }

    /**
     * Same fixed-list scheme as showDroneEnumPopup, with nine labels and nine values kept in the
     * same order; position 0 returns null.
     */
    fun showPayloadEnumPopup(
        anchor: View,
        initValue: Int? = null,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (Int?)->Unit
    ) {
        // Label and value lists must stay the same length and order, since the selected position
        // indexes the value list directly.
        CommonPopups.showSingleSelectPopup(anchor, listOf("Auto", "42 (H20)", "43 (H20T)", "52 (M30)", "53 (M30T)", "61 (H20N)", "66 (M3E Camera)", "68 (M3M Camera)", "65534 (PSDK Payload Device)"), initValuePosition = initValue ?: 0, xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(listOf(null, 42, 43, 52, 53, 61, 66, 68, 65534)[it]) }
        })
    }

    /**
     * Offers every AutoflyMissionWaypointsStopMode entry in declaration order with localized
     * labels.
     */
    fun showChangeStopModePopup(
        anchor: View,
        initValue: AutoflyMissionWaypointsStopMode,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (AutoflyMissionWaypointsStopMode)->Unit
    ) {
        CommonPopups.showSingleSelectPopup(anchor, AutoflyMissionWaypointsStopMode.entries.map {
            anchor.context.getString(it.formattedStringId())
        }, initValuePosition = AutoflyMissionWaypointsStopMode.entries.indexOf(initValue), xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(AutoflyMissionWaypointsStopMode.entries[it]) }
        })
    }

    /**
     * Offers only two turn modes, chosen by isStopMode, so the caller must say which pair fits the
     * waypoint.
     */
    fun showChangeTurnModePopup(
        anchor: View,
        initValue: WaypointTurnModeDTO,
        isStopMode: Boolean = true,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (WaypointTurnModeDTO)->Unit
    ) {
        // The two pairs do not overlap, so an initValue from the other pair is not in values.
        val values = if (isStopMode) listOf(
            WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_DISCONTINUITY_CURVATURE, WaypointTurnModeDTO.TO_POINT_AND_STOP_WITH_CONTINUITY_CURVATURE
        ) else listOf(
            WaypointTurnModeDTO.COORDINATE_TURN, WaypointTurnModeDTO.TO_POINT_AND_PASS_WITH_CONTINUITY_CURVATURE
        )
        // A missing initValue gives indexOf -1, which is mapped to 0; for example isStopMode true
        // with COORDINATE_TURN starts on the first stop mode.
        CommonPopups.showSingleSelectPopup(anchor, values.map {
            anchor.context.getString(it.formattedStringId())
        }, initValuePosition = values.indexOf(initValue).let { if (it < 0) null else it } ?: 0, xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(values[it]) }
        })
    }

    /**
     * Caller-supplied subset of heading modes; a start value missing from values is passed on as
     * -1, as in showLostActionPopup.
     */
    fun showChangeHeadingModePopup(
        anchor: View,
        initValue: BaseMissionHeadingMode,
        values: List<BaseMissionHeadingMode>,
        xOffset: Int = 0,
        yOffset: Int = 0,
        selectedCallback: (BaseMissionHeadingMode)->Unit
    ) {
        // Labels come from formattedStringId, and the returned mode is values[position], so labels
        // and values share one list.
        CommonPopups.showSingleSelectPopup(anchor, values.map {
            anchor.context.getString(it.formattedStringId())
        }, initValuePosition = values.indexOf(initValue), xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(values[it]) }
        })
    }

    /**
     * Task option picker: labels come from visibleName, and every call passes -1 as the start
     * position instead of looking one up.
     */
    fun showTaskOptionsPopup(
        anchor: View,
        xOffset: Int = 0,
        yOffset: Int = 0,
        values: List<TaskOption>,
        selectedCallback: (TaskOption)->Unit
    ) {
        // The chosen position indexes the same values list the labels were built from.
        CommonPopups.showSingleSelectPopup(anchor, values.map {
            it.visibleName(anchor.context)
        }, initValuePosition = -1, xOffset = xOffset, yOffset = yOffset, selectedCallback = {
            it?.let { selectedCallback(values[it]) }
        })
    }
}
