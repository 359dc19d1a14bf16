// Stand-in for the drone maker's UX SDK (dji.v5.ux, not served here): a row with a description and
// a spinner of choices, as the RTK type switch layout uses it.
package dji.v5.ux.accessory

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

class DescSpinnerCell @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {
    private val desc = TextView(context).apply { setTextColor(Color.WHITE) }
    private val spinner = Spinner(context, Spinner.MODE_DROPDOWN)
    private var listener: ((Int) -> Unit)? = null
    // The spinner reports its selection again on layout; only a change of position is passed on.
    private var current = 0

    init {
        orientation = HORIZONTAL
        addView(desc)
        addView(spinner)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position == current) return
                current = position
                listener?.invoke(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    fun setDesc(text: CharSequence) {
        desc.text = text
    }

    fun setEntries(entries: List<String>) {
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, entries)
        current = spinner.selectedItemPosition.coerceAtLeast(0)
    }

    /** Selects without telling the listener. */
    fun select(position: Int) {
        current = position
        spinner.setSelection(position, false)
    }

    fun setOnItemSelected(listener: ((Int) -> Unit)?) {
        this.listener = listener
    }
}
