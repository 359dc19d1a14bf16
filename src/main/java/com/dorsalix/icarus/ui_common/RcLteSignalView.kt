package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.ui_common.databinding.ViewRcLteSignalViewBinding

/**
 * Top panel widget: the RC signal in percent, and the LTE signal while the link runs over LTE.
 */
class RcLteSignalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var _binding: ViewRcLteSignalViewBinding? = null

    init {
        if (!isInEditMode) {
            _binding = ViewRcLteSignalViewBinding.inflate(LayoutInflater.from(context), this, true)
            _binding?.rcSignalIcon?.setImageResource(R.drawable.ic_aircraft_24px)
            _binding?.lteSignalIcon?.setImageResource(R.drawable.ic_cloud_upload_24px)
            setLteState(null)
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_rc_lte_signal_view, this, true)
        }
    }

    fun setRcSignalStrength(percentage: Int?) {
        val b = _binding ?: return
        b.rcSignalLabel.text = percentText(percentage)
        b.rcSignalIcon.setTint(signalColor(percentage))
    }

    fun setLteState(state: LTEConnectionState?) {
        val b = _binding ?: return
        val lteActive = state?.connectionType == DroneRcConnectionType.OSU_LTE
        b.lteGroup.visibleElseGone(lteActive)
        b.lteSignalLabel.text = percentText(state?.lteSignal)
        b.lteSignalIcon.setTint(signalColor(state?.lteSignal))
    }
}

/**
 * "--" when the signal is unknown, otherwise the value with a percent sign.
 */
internal fun percentText(percentage: Int?): String = percentage?.let { "$it%" } ?: "--"

/**
 * Gray when unknown or lost, red up to 25, yellow up to 60, white above.
 */
internal fun signalColor(percentage: Int?): Int = when {
    percentage == null || percentage <= 0 -> R.color.white_40
    percentage <= 25 -> R.color.autofly_red
    percentage <= 60 -> R.color.yellow
    else -> R.color.white
}
