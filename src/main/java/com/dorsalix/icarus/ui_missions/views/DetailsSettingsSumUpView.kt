/*
 * A ConstraintLayout that shows a mission's settings as a list of label and value rows, and acts
 * as its own LifecycleOwner. The init block inflates the binding and sets up the RecyclerView
 * adapter before the first initMission runs. After that, setting mission or calling updateConfig
 * rebuilds every row through itemAdapter. Edit and reverse clicks are passed to listener. In the
 * layout editor only the raw layout is inflated, so the binding and adapter stay null and later
 * updates do nothing.
 */
package com.dorsalix.icarus.ui_missions.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IItemAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.dorsalix.icarus.core_common.formatSpeed
import com.dorsalix.icarus.core_common.extensions.formattedStringId
import com.dorsalix.icarus.core_common.extensions.displayTextRes
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.mission.AutoflyMissionWaypointsStopMode
import com.dorsalix.icarus.core_models.local.mission.ExitOnRCLost
import com.dorsalix.icarus.core_models.local.mission.LocalMissionConfig
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.ui_missions.R
import com.dorsalix.icarus.ui_missions.databinding.ViewDetailsSettingsSupUpBinding
import com.dorsalix.icarus.ui_missions.models.SettingsSumUpListener
import com.dorsalix.icarus.ui_missions.views.items.SettingsSumUpItem

class DetailsSettingsSumUpView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Backs the lifecycle property. It starts INITIALIZED and is moved only by the attach and
     * detach callbacks below.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * Created in initList. It stays null in edit mode, so initMission's setNewList call is skipped
     * there.
     */
    private var itemAdapter: ItemAdapter<SettingsSumUpItem>? = null
    private var adapter: FastAdapter<SettingsSumUpItem>? = null
    private var layoutManager: LinearLayoutManager? = null

    var listener: SettingsSumUpListener? = null

    /**
     * Every assignment, null included, rebuilds the rows, and a null mission gives an empty list.
     */
    var mission: Mission? = null
        set(value) {
            field = value
            initMission()
        }

    /**
     * Holds a copy of the config last passed to updateConfig. Until then, the rows show a
     * default-constructed config.
     */
    private var missionConfig: LocalMissionConfig = LocalMissionConfig()

    /**
     * The setter shows or hides the reverse button at once. When the binding is null, as in edit
     * mode, it only stores the value.
     */
    var reverseEnabled: Boolean = false
        set(value) {
            field = value
            _binding?.reverseButton?.visibleElseGone(value)
        }

    private var isMetric: Boolean = true

    private var _binding: ViewDetailsSettingsSupUpBinding? = null

    /**
     * Inflation and initList must run before initMission, because initMission pushes its rows
     * through the itemAdapter that initList creates.
     */
    init {
        if (!isInEditMode) {
            _binding = ViewDetailsSettingsSupUpBinding
                .inflate(LayoutInflater.from(context), this, true)
            initList()
            initMission()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_details_settings_sup_up, this, true)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Attaching moves the lifecycle to RESUMED, so observers registered with this view as
            // owner become active.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            // A view detached without ever being attached stays INITIALIZED. Otherwise it drops
            // back to CREATED so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // The binding is kept, so setters such as reverseEnabled still reach the views after a
            // re-attach.
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry


    fun updateConfig(config: LocalMissionConfig) {
        // The config is stored before initMission runs, because initMission reads missionConfig
        // for every row but the height mode.
        missionConfig = config.copy()
        initMission()
    }

    fun setMetricSystem(isMetric: Boolean) {
        this.isMetric = isMetric
    }

    private fun initMission() {
        // Kotlin's mutableMapOf keeps insertion order, so rows appear in the order added below.
        // Two labels with the same text would collapse into one row.
        val details = mutableMapOf<String, String>()

        mission?.let {
            details[context.getString(R.string.height_mode)] =
                context.getString(it.fixedHeightMode.displayTextRes())

            details[context.getString(R.string.heading_mode)] =
                context.getString(missionConfig.headingMode.formattedStringId())
            // The index is zero-based in the config but shown one-based, so index 0 displays as
            // "1".
            details[context.getString(R.string.start_from_waypoint)] =
                (missionConfig.startWaypointIndex + 1).toString()
            details[context.getString(R.string.stop_mode)] =
                context.getString(missionConfig.waypointsStopMode.formattedStringId())
            // The stop turn row is added unless the mode is NO_STOP, and the no-stop turn row
            // unless it is STOP_AT_WAYPOINTS. A mode that is neither shows both rows.
            if (missionConfig.waypointsStopMode != AutoflyMissionWaypointsStopMode.NO_STOP) {
                details[context.getString(R.string.mission_settings_turn_mode_stop_title)] =
                    context.getString(missionConfig.stopTurnMode.formattedStringId())
            }
            if (missionConfig.waypointsStopMode != AutoflyMissionWaypointsStopMode.STOP_AT_WAYPOINTS) {
                details[context.getString(R.string.mission_settings_turn_mode_no_stop_title)] =
                    context.getString(missionConfig.noStopTurnMode.formattedStringId())
            }
            details[context.getString(R.string.transitional_speed)] =
                missionConfig.transitionalSpeed.formatSpeed()
            details[context.getString(R.string.on_rc_lost_action)] =
                context.getString(missionConfig.exitOnRCLost.formattedStringId())
            // The lost action row appears only when RC loss is set to execute that action.
            if (missionConfig.exitOnRCLost == ExitOnRCLost.EXECUTE_LOST_ACTION) {
                details[context.getString(R.string.lost_action)] =
                    context.getString(missionConfig.lostAction.formattedStringId())
            }
        }

        // Replaces the whole list on each call rather than updating rows in place.
        itemAdapter?.setNewList(details.map {
            SettingsSumUpItem(it.key, it.value)
        })
    }

    private fun initList() {
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(itemAdapter!!)

        layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        _binding?.settingsRecycler?.adapter = adapter
        _binding?.settingsRecycler?.layoutManager = layoutManager

        // No item animator, so each full list replacement redraws without animating rows.
        _binding?.settingsRecycler?.itemAnimator = null
        _binding?.editButton?.setOnClickListener {
            listener?.onEditMissionConfigClick()
        }

        // At construction reverseEnabled is still false, so the button starts hidden. Later
        // changes go through the property setter.
        _binding?.reverseButton?.visibleElseGone(reverseEnabled)
        _binding?.reverseButton?.setOnClickListener {
            listener?.onReverseClick()
        }

    }
}
