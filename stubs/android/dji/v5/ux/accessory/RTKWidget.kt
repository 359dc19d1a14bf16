// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): the RTK panel that the RTK
// dialog's layout holds; here it holds only the custom network form (RTKTypeSwitchWidget).
package dji.v5.ux.accessory

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class RTKWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    val rtkTypeSwitchWidget = RTKTypeSwitchWidget(context)

    init {
        orientation = VERTICAL
        addView(rtkTypeSwitchWidget)
    }
}
