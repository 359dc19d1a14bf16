/*
 * Always reports focus, so TextView behavior that waits for focus, such as marquee scrolling, runs
 * without real focus.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    override fun isFocused(): Boolean = true
}
