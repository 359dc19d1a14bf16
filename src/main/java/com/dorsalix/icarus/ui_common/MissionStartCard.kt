/*
 * Shows a card for starting a selected mission: its name, type icon, thumbnail, route details,
 * blade info, geofence warning, turbine config panel, a horizontal favorites list and a
 * hold-to-start button. User actions go out through a MissionCardCallback passed to setCallback.
 * The start button's confirm and hold-start events are wrapped in a ConfirmHoldListener that
 * forwards to it. Detaching the card clears both callbacks, so setCallback must be called again
 * after a re-attach. setMission must run before setFavoriteMissions, because the favorites section
 * is shown only for an SI mission. setIsMetric must run before setMission for the distance to use
 * the chosen units.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.itemanimators.SlideRightAlphaAnimator
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.extensions.durationInfo
import com.dorsalix.icarus.core_common.extensions.iconRes
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.geo.GeofenceStartCondition
import com.dorsalix.icarus.core_models.local.mission.MissionUIWrapper
import com.dorsalix.icarus.core_models.local.mission.TurbineInspectionConfig
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.ui_common.databinding.ViewMissionStartCardBinding
import com.dorsalix.icarus.ui_common.extensions.loadMissionThumbnail
import com.dorsalix.icarus.ui_common.items.FavoriteMissionItem

/**
 * Acts as its own LifecycleOwner: RESUMED while attached to a window, CREATED on detach.
 */
class MissionStartCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Starts INITIALIZED; only the attach and detach overrides move it.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    private var _binding: ViewMissionStartCardBinding? = null
    /**
     * Throws IllegalStateException in edit mode, so public setters must only be called while the
     * binding exists.
     */
    private val binding: ViewMissionStartCardBinding
        get() = checkNotNull(_binding)

    private var layoutManager: LinearLayoutManager? = null
    private var confirmCallback: ConfirmHoldListener? = null
    private var itemAdapter: ItemAdapter<FavoriteMissionItem>? = null
    private var adapter: FastAdapter<FavoriteMissionItem>? = null
    private var favoriteMissions: List<MissionUIWrapper> = emptyList()
    /**
     * Written by setMission and read by setFavoriteMissions; false while no mission is set.
     */
    private var isCurrentMissionSI = false
    private var turbineConfigCallback: TurbineConfigCallback? = null
    /**
     * Defaults to metric; read only when setMission formats the distance.
     */
    private var isMetric = true

    /**
     * Every listener reads this through a safe call, so events that arrive after it is cleared on
     * detach are dropped.
     */
    private var callback: MissionCardCallback? = null

    init {
        // initViews reads binding, so it runs only on the branch that creates one.
        if (!isInEditMode) {
            _binding = ViewMissionStartCardBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_mission_start_card, this, true)
        }
    }

    override val lifecycle: Lifecycle get() = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            // Setting RESUMED directly lets the registry dispatch the intermediate CREATED and
            // STARTED events to observers.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (!isInEditMode) {
            // A card never attached stays INITIALIZED; otherwise it drops back to CREATED so that a
            // later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }
            // startButton still holds the old ConfirmHoldListener, but that listener forwards
            // through this field, so once the field is null its events go nowhere.
            callback = null
            confirmCallback = null
            // The binding is kept, so the setters still reach the views after a re-attach.
        }
    }

    private fun initViews() {
        // These lambdas read callback at click time, so setCallback may be called after initViews.
        binding.close.setOnClickListener {
            callback?.onCancel()
        }
        binding.openMissionsView.setOnClickListener {
            callback?.onOpenMissionView()
        }
        binding.startButton.setText(R.string.hold_to_start)
        binding.startButton.setTextSize(R.dimen.font_subtitle)

        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        itemAdapter = ItemAdapter()
        adapter = FastAdapter.with(checkNotNull(itemAdapter))
        binding.favoriteSIList.layoutManager = layoutManager
        binding.favoriteSIList.itemAnimator = SlideRightAlphaAnimator()
        binding.favoriteSIList.adapter = adapter
        // Any scroll of the favorites list counts as interaction. RecyclerView also calls
        // onScrolled with zero deltas after a layout pass.
        binding.favoriteSIList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                callback?.onInteraction()
            }
        })
        // A favorite with a null id is ignored. A valid selection reports interaction first, then
        // the id. Returning false leaves the click unconsumed.
        adapter?.onClickListener = { _, _, item, position ->
            item.model.id?.let { id ->
                callback?.onInteraction()
                callback?.onFavoriteMissionSelected(id)
            }
            false
        }
    }

    fun setCallback(callback: MissionCardCallback) {
        this.callback = callback
        this.confirmCallback = object : ConfirmHoldListener {
            override fun onConfirmed() {
                this@MissionStartCard.callback?.onConfirm()
            }

            override fun onHoldStart() {
                this@MissionStartCard.callback?.onInteraction()
            }
        }
        binding.startButton.callback = confirmCallback
    }

    fun setTurbineCallback(callback: TurbineConfigCallback) {
        turbineConfigCallback = callback

        // The wind config view gets the callback directly, so its events do not pass through this
        // card.
        binding.windConfig.callback = callback
    }

    fun setTurbineConfig(config: TurbineInspectionConfig) {
        binding.windConfig.updateConfig(config)
    }

    fun setTurbineConfigVisibility(isVisible: Boolean) {
        binding.windConfig.visibleElseGone(isVisible)
    }

    fun setIsMetric(isMetric: Boolean) {
        this.isMetric = isMetric
    }

    fun setMission(mission: Mission?, thumbnailUrl: String? = null) {
        // A null mission counts as non-SI, which hides the favorites on the next
        // setFavoriteMissions call.
        isCurrentMissionSI = mission?.isSI ?: false

        binding.missionName.text = mission?.missionName
        binding.selectedMissionIcon.setImageResource(mission?.missionType.iconRes())

        binding.missionThumbnail.loadMissionThumbnail(thumbnailUrl)

        val missionDurationInfo = mission?.durationInfo()
        // The route row appears only when durationInfo is non-null; a null mission yields null and
        // hides it.
        binding.routeDetails.visibleElseGone(missionDurationInfo != null)
        missionDurationInfo?.let {
            // The count is the route's size, for example 12 points shows "12"; a null route shows
            // "-".
            binding.routeDetails.setWaypointCount(mission?.missionRoute?.size?.toString() ?: "-")
            binding.routeDetails.setDistance(missionDurationInfo.distance.metricCheckFormatted(isMetric))
            binding.routeDetails.setEstimatedTime(DateUtil.secondsFormatted(missionDurationInfo.executionTime))
        }
    }

    fun setBladeInfo(text: String?) {
        binding.bladeName.text = text
        // Null text hides the blade label.
        binding.bladeName.visibleElseGone(text != null)
    }

    fun setStartButtonVisibility(isVisible: Boolean) {
        binding.startButton.visibleElseGone(isVisible)
    }

    fun setGeofenceStartWarning(geofenceStartCondition: GeofenceStartCondition) {
        // Hidden only for ALLOWED, although the warning text is still built for every condition.
        binding.geofenceStartWarningLabel.visibleElseGone(geofenceStartCondition != GeofenceStartCondition.ALLOWED)
        binding.geofenceStartWarningLabel.text =
            context.getString(
                R.string.geofence_start_condition_warning,
                context.getString(geofenceStartCondition.visibleNameRes())
            )
    }

    fun setStartingProgressVisibility(isVisible: Boolean) {
        binding.progressBar.visibleElseGone(isVisible)
    }

    /**
     * Replaces the whole list. For example, three favorites with a non-SI current mission are
     * loaded but stay hidden along with their icon, title and separator.
     */
    fun setFavoriteMissions(missions: List<MissionUIWrapper>) {
        favoriteMissions = missions
        itemAdapter?.setNewList(missions.map { FavoriteMissionItem(it) })
        adapter?.notifyAdapterDataSetChanged()

        val visible = missions.isNotEmpty() && isCurrentMissionSI
        binding.favoriteSIList.visibleElseGone(visible)
        binding.favoriteIcon.visibleElseGone(visible)
        binding.favoriteTitle.visibleElseGone(visible)
        binding.separator.visibleElseGone(visible)
    }

}
