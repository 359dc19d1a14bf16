// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): the simulator control panel,
// a labelled panel with no simulator behind it (the drone is a device, not rebuilt here).
package dji.v5.ux.training.simulatorcontrol

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

class SimulatorControlWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {
    init {
        setTextColor(Color.WHITE)
        text = "Simulator"
    }
}
