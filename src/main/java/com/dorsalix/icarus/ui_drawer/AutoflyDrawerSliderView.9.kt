package com.dorsalix.icarus.ui_drawer

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.viewbinding.ViewBinding
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.mikepenz.materialdrawer.model.interfaces.nameRes
import com.mikepenz.materialdrawer.model.interfaces.nameText
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.extensions.toDisplayString
import com.dorsalix.icarus.core_common.helpers.metricCheckFormatted
import com.dorsalix.icarus.core_models.local.AutoflyGimbalMode
import com.dorsalix.icarus.core_models.local.AutoflyLaserWorkMode
import com.dorsalix.icarus.core_models.local.AutoflyMovementSettingsProfile
import com.dorsalix.icarus.ui_drawer.items.CustomBackItem
import com.dorsalix.icarus.ui_drawer.items.CustomDrawerItem
import com.dorsalix.icarus.ui_drawer.items.CustomHeader
import com.dorsalix.icarus.ui_drawer.items.CustomLteItem
import com.dorsalix.icarus.ui_drawer.items.CustomValueChangeItem

/**
 * A drawer slider that is its own LifecycleOwner: RESUMED on window attach, DESTROYED on detach.
 * In edit mode it stays INITIALIZED and no drawer setup runs.
 */
class AutoflyDrawerSliderView : MaterialDrawerSliderView, LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    /** List of items for LRF work mode */
    private fun getLrfWorkModeItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // Items are built from current values at call time; a selection change needs the list
        // rebuilt to move the check mark.
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 124L
                nameRes = R.string.lrf_work_mode_always
                secondaryText2 = context.getString(R.string.lrf_work_mode_always_description)
                // When dataSource or its state is null, neither item is marked.
                if (viewModel.dataSource?.lrfState?.value?.workMode == AutoflyLaserWorkMode.ALWAYS_ON) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 125L
                nameRes = R.string.lrf_work_mode_on_demand
                secondaryText2 = context.getString(R.string.lrf_work_mode_on_demand_description)
                if (viewModel.dataSource?.lrfState?.value?.workMode == AutoflyLaserWorkMode.OPEN_ON_DEMAND) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    /** List of items for Gimbal movement profile */
    private fun getGimbalMovementProfileItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 61L
                nameText = context.getString(R.string.movement_profile_fast)
                secondaryText1 = context.getString(R.string.movement_profile_fast_description)
                if (viewModel.dataSource?.currentGimbalMovementProfile == AutoflyMovementSettingsProfile.FAST) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 62L
                nameText = context.getString(R.string.movement_profile_medium)
                secondaryText1 = context.getString(R.string.movement_profile_medium_description)
                if (viewModel.dataSource?.currentGimbalMovementProfile == AutoflyMovementSettingsProfile.MEDIUM) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 63L
                nameText = context.getString(R.string.movement_profile_slow)
                secondaryText1 = context.getString(R.string.movement_profile_slow_description)
                if (viewModel.dataSource?.currentGimbalMovementProfile == AutoflyMovementSettingsProfile.SLOW) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    /** List of items for Gimbal modes */
    private fun getGimbalModeItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 52L
                nameText = context.getString(R.string.gimbal_free_mode)
                secondaryText1 = context.getString(R.string.gimbal_free_mode_description)
                if (viewModel.dataSource?.currentGimbalMode == AutoflyGimbalMode.FREE) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                // Listed second but numbered 54, so identifiers in this list do not follow display
                // order.
                identifier = 54L
                nameText = context.getString(R.string.gimbal_fpv_mode)
                secondaryText1 = context.getString(R.string.gimbal_fpv_mode_description)
                if (viewModel.dataSource?.currentGimbalMode == AutoflyGimbalMode.FPV) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            },
            CustomDrawerItem().apply {
                identifier = 53L
                nameRes = R.string.gimbal_yaw_follow_mode
                secondaryText1 = context.getString(R.string.gimbal_yaw_follow_mode_description)
                if (viewModel.dataSource?.currentGimbalMode == AutoflyGimbalMode.YAW_FOLLOW) {
                    rightIconRes = R.drawable.ic_done_24px
                    rightIconColorRes = R.color.green
                }
            }
        )
    }

    private fun getLteItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        // onLTEDataChange takes a field index: 0 is area code, 1 phone number, 2 verification
        // code. Missing inputs show as empty strings.
        return listOf(
            getBackItem(),
            CustomLteItem(
                state = viewModel.dataSource?.lteState?.value,
                areaCode = viewModel.dataSource?.lteUserInputAreaCode ?: "",
                phoneNumber = viewModel.dataSource?.lteUserInputPhoneNumber ?: "",
                verificationCode = viewModel.dataSource?.lteUserInputVerificationCode ?: "",
                onAreaCodeChanged = { s: String ->
                    viewModel.onLTEDataChange(0, s)
                },
                onPhoneNumberChanged = { s: String ->
                    viewModel.onLTEDataChange(1, s)
                },
                onVerificationCodeChanged = { s: String ->
                    viewModel.onLTEDataChange(2, s)
                }
            ).apply {
                identifier = 104L
            }
        )
    }

    private fun getDynamicGeofenceItems(): List<BaseDrawerItem<*, out BindingViewHolder<out ViewBinding>>> {
        return listOf(
            getBackItem(),
            CustomDrawerItem().apply {
                identifier = 141L
                nameRes = R.string.lrf_enable
                // Shows Off when the state is unknown as well as when disabled, since only an
                // explicit true gives On.
                rightTextRes = if (viewModel.dataSource?.dynamicGeofenceState?.value?.isEnabled == true) {
                    R.string.on
                } else {
                    R.string.off
                }
            },
            CustomValueChangeItem().apply {
                identifier = 142L
                titleText = context.getString(R.string.dynamic_geofence_min_height)
                // minHeight is truncated by toInt, so 12.7 shows as 12. Units default to metric
                // when unknown, and the "0 m" fallback is metric regardless of the setting.
                valueText = viewModel.dataSource?.dynamicGeofenceState?.value?.minHeight?.toInt()?.metricCheckFormatted(
                    isMetricSystem = viewModel.dataSource?.isMetricSystem?.value ?: true
                ) ?: "0 m"
            },
            CustomDrawerItem().apply {
                identifier = 143L
                nameRes = R.string.dynamic_geofence_scope
                // Shows "-" when the state or its scopes are missing.
                secondaryText1 = viewModel.dataSource?.dynamicGeofenceState?.value?.scopes?.toDisplayString(context) ?: "-"
            }
        )
    }

    private fun getBackItem(): CustomBackItem {
        return CustomBackItem(object : CustomBackItem.BackItemListener {
            override fun onBackClick() {
                onDrawerBackPressed()
            }
        }).apply {
            // Every submenu shares this back identifier, 14; the header uses 12.
            identifier = 14L
            // The back row is titled with the current section name, not a fixed label.
            nameText = viewModel.currentSectionName
        }
    }

    private fun getHeader(): CustomHeader {
        return CustomHeader().apply {
            identifier = 12L
            email = viewModel.dataSource?.email ?: ""
        }
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Setup
        if (!isInEditMode) {
            // LiveData observers tied to this owner only receive values while it is at least
            // STARTED, so the state is raised before the init calls below.
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED

            // Init drawer
            initDrawer()

            // Init drawer click listeners
            initDrawerListeners()

            // Init observers
            initObservers()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // Only a registry that left INITIALIZED is destroyed, so an edit-mode view, which never
        // ran setup, does not jump from INITIALIZED straight to DESTROYED.
        if (!isInEditMode && lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
            lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        }
    }

    /** Drawer initialization */
    private fun initDrawer() {
        // Initial setup
        closeOnClick = false
        // The header is set once on attach, so the email is read at that moment and is empty when
        // there is no dataSource.
        headerAdapter.set(
            listOf(
                getHeader()
            )
        )

        // Setup colors
        tintStatusBar = true
        tintNavigationBar = true

        // Set default list of items
        switchDrawerContent()
    }
}
