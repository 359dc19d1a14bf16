/*
 * Fills the RC signal popup from two inputs: setRcState takes the RC percentage, and setLteState
 * takes the Wi-Fi, LTE and switch state. Both pass values through percentText and signalColor, so
 * a null value shows "--" in gray. The switch reports the user's toggles to the callback given to
 * setCallback, while setLteState changes the switch with its listener detached. Init calls both
 * setters with null, so the popup starts in the unknown, no-dongle state.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.ui_common.databinding.ViewRcLteDetailsBinding

/**
 * The RC signal popup: RC, RC Wi-Fi and LTE signals, and a switch that turns the LTE link on or
 * off through [RcLteSignalPopupViewCallback].
 */
class RcLteSignalDetailsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewRcLteDetailsBinding? = null
    /**
     * Null until setCallback is called; toggles made before that are dropped.
     */
    private var callback: RcLteSignalPopupViewCallback? = null

    // Only the user's changes reach the callback; setLteState detaches it while updating.
    private val switchListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
        callback?.setLteEnable(isChecked)
    }

    init {
        if (!isInEditMode) {
            _binding = ViewRcLteDetailsBinding.inflate(LayoutInflater.from(context), this, true).apply {
                rcSignalIcon.setImageResource(R.drawable.ic_aircraft_24px)
                rcWifiSignalIcon.setImageResource(R.drawable.ic_air)
                lteSignalIcon.setImageResource(R.drawable.ic_cloud_upload_24px)
                lteSwitchLabel.setText(R.string.lte_switch_label)
                lteSwitch.setOnCheckedChangeListener(switchListener)
            }
            // With null, both labels read "--", the icons are gray, the LTE group is hidden and
            // the warning shows the no-dongle text.
            setRcState(null)
            setLteState(null)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_rc_lte_details, this, true)
        }
    }

    /**
     * Replaces any earlier callback; passing null stops forwarding.
     */
    fun setCallback(callback: RcLteSignalPopupViewCallback?) {
        this.callback = callback
    }

    fun setRcState(percentage: Int?) {
        val b = _binding ?: return
        // A value of 40 shows "40%" inside the label format and tints the icon yellow.
        b.rcSignalLabel.text = context.getString(R.string.rc_signal_label, percentText(percentage))
        b.rcSignalIcon.setTint(signalColor(percentage))
    }

    fun setLteState(state: LTEConnectionState?) {
        val b = _binding ?: return
        b.rcWifiSignalLabel.text = context.getString(R.string.rc_wifi_signal_label, percentText(state?.rcWifiSignal))
        b.rcWifiSignalIcon.setTint(signalColor(state?.rcWifiSignal))

        // A null state counts as no dongle.
        val available = state?.dongleAvailable == true
        b.lteViewsGroup.visibleElseGone(available)
        b.lteSignalLabel.text = context.getString(R.string.lte_signal_label, percentText(state?.lteSignal))
        b.lteSignalIcon.setTint(signalColor(state?.lteSignal))

        // Setting isChecked would fire the listener, so without detaching it each state update
        // would send setLteEnable back to the callback.
        b.lteSwitch.setOnCheckedChangeListener(null)
        b.lteSwitch.isChecked = state?.connectionType == DroneRcConnectionType.OSU_LTE
        // The switch can be used only with a dongle that holds a SIM; otherwise its checked state
        // changes only through this method.
        b.lteSwitch.isEnabled = available && state?.dongleSimInserted == true
        b.lteSwitch.setOnCheckedChangeListener(switchListener)

        // Without a dongle, or with one but no SIM, the warning tells which is missing.
        b.lteWarnLabel.visibleElseGone(state == null || !available || !state.dongleSimInserted)
        // The value of available picks the text: a dongle without a SIM shows lte_no_sim, while a
        // missing dongle or a null state shows lte_no_dongle. The text is set even while the label
        // is hidden.
        b.lteWarnLabel.setText(if (available) R.string.lte_no_sim else R.string.lte_no_dongle)
    }
}
