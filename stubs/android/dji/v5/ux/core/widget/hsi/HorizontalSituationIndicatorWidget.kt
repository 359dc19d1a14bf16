// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): the horizontal situation
// indicator under the flight screen. It shows the laser range finder distance as text, in metric or
// imperial units as set.
package dji.v5.ux.core.widget.hsi

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView

class HorizontalSituationIndicatorWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextView(context, attrs) {
    private var metric = true

    init {
        setTextColor(Color.WHITE)
        setBackgroundColor(0x99000000.toInt())
        text = "LRF: --"
    }

    fun setMetricSystem(isMetric: Boolean) {
        metric = isMetric
    }

    fun setLaserDistance(value: String?, metrics: String?) {
        text = if (value == null) "LRF: --" else "LRF: $value ${metrics ?: if (metric) "m" else "ft"}"
    }
}
