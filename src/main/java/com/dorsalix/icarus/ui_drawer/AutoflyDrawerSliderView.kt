package com.dorsalix.icarus.ui_drawer

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.viewbinding.ViewBinding
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.setNameRes
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.extensions.visibleNameRes
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomMetricItem
import com.dorsalix.icarus.ui_drawer.items.CustomUpdateItem
import org.koin.java.KoinJavaComponent

class AutoflyDrawerSliderView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    MaterialDrawerSliderView(context, attrs, defStyleAttr), LifecycleOwner {

    private var handler: Handler? = null
    private var hasIncremented = false
    private var incrementRunnable: Runnable? = null
    private var isHolding = false

    /**
     * The view model is resolved lazily through Koin, on the first access to viewModel, not when
     * the view is constructed.
     */
    private val viewModelDelegate = KoinJavaComponent.inject<DrawerSliderViewModel>(DrawerSliderViewModel::class.java)
    private val viewModel: DrawerSliderViewModel get() = viewModelDelegate.value

    /**
     * The view acts as its own LifecycleOwner, backed by this registry.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)

    private val INITIAL_DELAY = 400L
    private val REPEAT_INTERVAL = 100L

    /**
     * Builds the primary drawer item list based on app state.
     */
    private fun getMainItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // Each slot is one drawer row, in display order. A feature that is off or missing yields
        // null, and all nulls are removed at the end. Every identifier in this list is distinct,
        // so a new row needs an unused one.
        val items = arrayOf<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>?>(
            viewModel.dataSource?.updateState?.value
                ?.takeIf { it.uiVisible }
                ?.let { CustomUpdateItem(it).apply { identifier = 83L } },

            CustomDrawerItem().apply {
                identifier = 2L
                // The label switches between flight tasks and missions, but the identifier stays 2
                // either way.
                if (viewModel.dataSource?.isUsingFlightTasks == true) {
                    setNameRes(R.string.flight_tasks)
                } else {
                    setNameRes(R.string.missions)
                }
                leftIconRes = R.drawable.ic_drawer_missions
            },

            if (viewModel.dataSource?.mediaSyncEnable == true) {
                CustomDrawerItem().apply {
                    identifier = 4L
                    setNameRes(R.string.menu_media_sync)
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    leftIconRes = R.drawable.ic_insert_photo_24px
                }
            } else null,

            CustomDrawerItem().apply {
                // A null dataSource or an unset value both count as no pending uploads. Then the
                // right icon is set to -1 and the secondary text is cleared.
                val hasUploadJobs = viewModel.dataSource?.isPendingFlightLogWorkersAvailable?.value ?: false
                identifier = 82L
                setNameRes(R.string.flight_logs)
                leftIconRes = R.drawable.ic_list_24px
                rightIconRes = if (hasUploadJobs) R.drawable.ic_cloud_upload_24px else -1
                rightIconColorRes = R.color.autofly_green
                secondaryText2 = if (hasUploadJobs) context.getString(R.string.drawer_pending_upload_job) else null
            },

            CustomDrawerItem().apply {
                identifier = 3L
                setNameRes(R.string.menu_stream)
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_drawer_stream
            },

            if (viewModel.dataSource?.rcButtonsMappingEnable == true) {
                CustomDrawerItem().apply {
                    identifier = 47L
                    setNameRes(R.string.remote_controller)
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    leftIconRes = R.drawable.ic_rc
                }
            } else null,

            CustomDrawerItem().apply {
                identifier = 49L
                setNameRes(R.string.gimbal)
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_control_camera_24px
            },

            if (viewModel.dataSource?.lrfSupported == true) {
                CustomDrawerItem().apply {
                    // If lrfState has no value, the row shows Off in red and falls back to the
                    // unknown work mode and measure state.
                    val laserInfo = viewModel.dataSource?.lrfState?.value
                    identifier = 118L
                    setNameRes(R.string.lrf_full)
                    secondaryText1 =
                        context.getString(if (laserInfo?.isEnabled == true) R.string.on else R.string.off)
                    secondaryText1Color =
                        if (laserInfo?.isEnabled == true) R.color.autofly_green else R.color.autofly_red
                    // This reads as "<work mode> | <measure state>", and each half falls back to
                    // its unknown text on its own.
                    secondaryText2 =
                        "${context.getString(laserInfo?.workMode?.let { it.visibleNameRes() } ?: AutoflyLaserWorkMode.UNKNOWN.visibleNameRes())} | ${
                            context.getString(
                                laserInfo?.measureState?.let { it.visibleNameRes() } ?: R.string.lrf_measure_state_unknown
                            )
                        }"
                    rightIconRes = R.drawable.ic_arrow_right_24px
                    leftIconRes = R.drawable.ic_laser_map_point
                }
            } else null,

            CustomDrawerItem().apply {
                identifier = 1L
                setNameRes(R.string.menu_remote_control)
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_drawer_remote_control
            },

            if (viewModel.dataSource?.rtkEnable == true) CustomDrawerItem().apply {
                identifier = 66L
                setNameRes(R.string.rtk)
            } else null,

            if (viewModel.dataSource?.compassCalibrationEnable == true) CustomDrawerItem().apply {
                identifier = 79L
                setNameRes(R.string.compass_calibration)
                leftIconRes = R.drawable.ic_compass_calibration
            } else null,

            if (viewModel.dataSource?.remoteIdFeatureAvailable == true) CustomDrawerItem().apply {
                // Both whens check needsAttention before broadcasting. A device that needs
                // registration shows the registration text and blue even while broadcasting, so
                // keep the two branch orders the same.
                val needsAttention = viewModel.dataSource?.remoteIdNeedsAttention == true
                val broadcasting = viewModel.dataSource?.remoteIdWorking == true
                identifier = 80L
                setNameRes(R.string.remote_id)
                secondaryText1 =
                    context.getString(
                        when {
                            needsAttention -> R.string.remote_id_status_registration_required
                            broadcasting -> R.string.remote_id_status_broadcasting
                            else -> R.string.remote_id_status_not_broadcasting
                        }
                    )
                rightIconRes = R.drawable.ic_arrow_right_24px
                rightIconColorRes = when {
                    needsAttention -> R.color.autofly_blue
                    broadcasting -> R.color.autofly_green
                    else -> R.color.autofly_red
                }
            } else null,

            CustomDrawerItem().apply {
                identifier = 92L
                setNameRes(R.string.menu_ui_settings)
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_settings_applications_24dp
            },

            CustomDrawerItem().apply {
                identifier = 86L
                setNameRes(R.string.menu_drone_settings)
                secondaryText1 = context.getString(R.string.menu_drone_settings_desc)
                rightIconRes = R.drawable.ic_arrow_right_24px
                leftIconRes = R.drawable.ic_settings_black_24dp
            },

            if (viewModel.dataSource?.rebootRCEnable == true) CustomDrawerItem().apply {
                identifier = 59L
                setNameRes(R.string.reboot)
                secondaryText2 =
                    viewModel.dataSource?.rebootStringRes?.let { context.getString(it) }
                leftIconRes = R.drawable.ic_restart_alt_white_24dp
            } else null,

            if (viewModel.dataSource?.isInternalFilesEnabled == true) {
                CustomDrawerItem().apply {
                    identifier = 117L
                    setNameRes(R.string.internal_files)
                    leftIconRes = R.drawable.ic_folder_supervised
                }
            } else null,

            CustomDrawerItem().apply {
                // If the geofence state is null, it counts as disabled: the text reads Off and
                // uses the secondary text color at the end of this block.
                val landingValue = if (viewModel.dataSource?.dynamicGeofenceState?.value?.isEnabled == true) context.getString(R.string.on) else context.getString(R.string.off)
                val value = viewModel.dataSource?.dynamicGeofenceState?.value?.minHeight?.let {
                    // An unknown unit setting defaults to metric, the same default the metric row
                    // below uses.
                    val isMetric = viewModel.dataSource?.isMetricSystem?.value ?: true
                    metricCheckFormatted(it.toInt(), isMetric)
                } ?: ""

                identifier = 140L
                leftIconRes = R.drawable.ic_lock_outline
                setNameRes(R.string.dynamic_geofence)
                rightIconRes = R.drawable.ic_arrow_right_24px
                // With no minHeight, value is empty, so the text is the On/Off word followed by a
                // trailing space.
                secondaryText1 = "$landingValue $value"
                secondaryText1Color = if (viewModel.dataSource?.dynamicGeofenceState?.value?.isEnabled == true) R.color.autofly_green else R.color.drawer_secondary_text
            },

            CustomMetricItem(viewModel.dataSource?.isMetricSystem?.value ?: true).apply {
                identifier = 84L
            },
        )
        // filterNotNull keeps the order of the rows that remain. If dataSource is null, every
        // optional row drops out, leaving only the rows that are always built.
        return items.filterNotNull()
    }
}
