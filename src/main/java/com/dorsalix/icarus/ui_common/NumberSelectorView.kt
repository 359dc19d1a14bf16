/*
 * A numeric picker that shows a value in an edit field and changes it with two pairs of step
 * buttons, keeping separate integer and float state of which numberType picks the live set. Public
 * setters clamp into the live range and redraw the field through updateValueDisplay without
 * calling the change listeners, while step buttons and typed edits go through the same clamping
 * and then call the listener for the live type. updateValueDisplay raises isUpdatingDisplay around
 * setText so the text watcher ignores its own writes. At construction the layout is inflated and
 * styled attributes are read, then setupViews applies labels, visibility, input type, colour and
 * text before attaching the click and text listeners.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.dorsalix.icarus.core_common.createRoundedRectDrawableDirectColor
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.ui_common.databinding.ViewNumberChangeBinding
import java.text.DecimalFormat
import java.text.ParsePosition
import kotlin.math.roundToInt

/**
 * JvmOverloads generates the (Context) and (Context, AttributeSet) constructors that layout
 * inflation needs; in the layout editor only the layout is inflated and binding stays null.
 */
class NumberSelectorView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * The XML numberType attribute is read as an ordinal of this enum, so 0 selects INTEGER and 1
     * selects FLOAT.
     */
    enum class NumberType {
        INTEGER, FLOAT
    }

    /**
     * Integer state used while numberType is INTEGER; these defaults hold when no attributes are
     * given, and the current value is kept inside min and max by every setter that clamps.
     */
    private var minIntValue: Int = 0
    private var maxIntValue: Int = 1000
    private var currentIntValue: Int = 0
    private var smallIntIncrementValue: Int = 10
    private var largeIntIncrementValue: Int = 100

    /**
     * Float state kept alongside the integer set; switching numberType converts neither, so an int
     * value of 40 and a float value of 2.5 coexist and the field shows "2.5" after switching to
     * FLOAT.
     */
    private var minFloatValue: Float = 0f
    private var maxFloatValue: Float = 1000f
    private var currentFloatValue: Float = 0f
    private var smallFloatIncrementValue: Float = 10f
    private var largeFloatIncrementValue: Float = 100f


    var numberType: NumberType = NumberType.INTEGER
        set(value) {
            // Reassigning the same type does nothing; a real change rebuilds the input type and
            // length filter, relabels the buttons in the new type's format and redraws the field
            // from that type's stored value.
            if (field != value) {
                field = value
                setupEditTextInputType()
                updateButtonTexts()
                updateValueDisplay()
            }
        }

    /**
     * Only a changed value is applied; the initial colour reaches the field through
     * setupEditTextColor in setupViews.
     */
    var valueTextColorRes: Int = R.color.black
        set(value) {
            if (field != value) {
                field = value
                setupEditTextColor()
            }
        }

    /**
     * The setter redraws the field only in FLOAT mode and leaves the float button labels and the
     * float length filter as they were until something else rebuilds them.
     */
    var decimalFormat: DecimalFormat = DecimalFormat("#.#")
        set(value) {
            field = value
            if (this.numberType == NumberType.FLOAT) {
                updateValueDisplay()
            }
        }


    // Called with the new value when a float value changes
    var onFloatValueChangeListener: ((Float) -> Unit)? = null

    // Called with the new value when an integer value changes
    var onIntValueChangeListener: ((Int) -> Unit)? = null

    var showSmallIncrementButtons: Boolean = true
        set(value) {
            field = value
            updateButtonVisibility()
        }

    var showLargeIncrementButtons: Boolean = true
        set(value) {
            field = value
            updateButtonVisibility()
        }

    /**
     * No attribute sets this, and its initial true is never pushed to the field; only an
     * assignment runs updateInputEditable.
     */
    var isManualInputEnabled: Boolean = true
        set(value) {
            field = value
            updateInputEditable(value)
        }


    /**
     * Like the two button colours below, this takes effect only when assigned; construction does
     * not apply the default.
     */
    var inputBackgroundColorRes: Int = R.color.white
        set(value) {
            field = value
            if (binding != null) {
                binding?.inputEditText?.setBackgroundColor(context.getColor(value))
            }
        }

    var incrementSmallButtonsBackgroundColorRes: Int = R.color.number_selector_button_background
        set(value) {
            field = value
            updateSmallIncrementButtonsBackgroundColor(value)
        }

    var incrementLargeButtonsBackgroundColorRes: Int = R.color.number_selector_button_background
        set(value) {
            field = value
            updateLargeIncrementButtonsBackgroundColor(value)
        }

    // Properties for Int Type

    var minValue: Int
        get() = if (numberType == NumberType.INTEGER) minIntValue else minFloatValue.roundToInt()
        set(value) {
            // The minimum always goes to the integer set, even in FLOAT mode, where the getter
            // instead returns the float minimum rounded; the current value is pulled up only in
            // INTEGER mode, and the length filter is not rebuilt.
            minIntValue = value
            if (numberType == NumberType.INTEGER && currentIntValue < value) {
                currentIntValue = value
                updateValueDisplay()
            }
        }

    var maxValue: Int
        get() = if (numberType == NumberType.INTEGER) maxIntValue else maxFloatValue.roundToInt()
        set(value) {
            // The maximum is stored in every mode, but the current integer is pulled down only in
            // INTEGER mode; otherwise it is left as it is.
            maxIntValue = value
            setupEditTextInputType()
            if (numberType == NumberType.INTEGER && currentIntValue > value) {
                currentIntValue = value
                updateValueDisplay()
            }
        }

    var currentValue: Int
        get() = if (numberType == NumberType.INTEGER) currentIntValue else currentFloatValue.roundToInt()
        set(value) {
            // Programmatic sets clamp and redraw but never call a listener; with range 0..1000,
            // assigning 1050 stores and shows 1000, and assigning the value already held leaves
            // the field untouched.
            if (numberType == NumberType.INTEGER) {
                val newValue = value.coerceIn(minIntValue, maxIntValue)
                if (currentIntValue != newValue) {
                    currentIntValue = newValue
                    updateValueDisplay()
                }
            } else { // Setting the Int current on Float type sets the Float current
                // The Int is widened and clamped to the float range, so assigning 7 in FLOAT mode
                // with range 0..5 stores 5.0.
                val newValue = value.toFloat().coerceIn(minFloatValue, maxFloatValue)
                if (currentFloatValue != newValue) {
                    currentFloatValue = newValue
                    updateValueDisplay()
                }
            }
        }

    var smallIncrementValue: Int
        get() = smallIntIncrementValue
        set(value) {
            // Changing a step only relabels the buttons; each click reads the step in force at
            // that moment.
            smallIntIncrementValue = value
            updateButtonTexts()
        }

    var largeIncrementValue: Int
        get() = largeIntIncrementValue
        set(value) {
            largeIntIncrementValue = value
            updateButtonTexts()
        }

    // Properties for Float Type

    var minFloatVal: Float
        get() = minFloatValue
        set(value) {
            minFloatValue = value
            if (numberType == NumberType.FLOAT && currentFloatValue < value) {
                currentFloatValue = value
                updateValueDisplay()
            }
        }

    var maxFloatVal: Float
        get() = maxFloatValue
        set(value) {
            maxFloatValue = value
            if (numberType == NumberType.FLOAT && currentFloatValue > value) {
                currentFloatValue = value
                updateValueDisplay()
            }
        }

    var currentFloatVal: Float
        get() = currentFloatValue
        set(value) {
            if (numberType == NumberType.FLOAT) {
                val newValue = value.coerceIn(minFloatValue, maxFloatValue)
                if (currentFloatValue != newValue) {
                    currentFloatValue = newValue
                    updateValueDisplay()
                }
            } else { // Setting the Float current on Int type sets the Int current
                // roundToInt rounds halves up, so 2.5 becomes 3 before it is clamped into the
                // integer range.
                val newValue = value.roundToInt().coerceIn(minIntValue, maxIntValue)
                if (currentIntValue != newValue) {
                    currentIntValue = newValue
                    updateValueDisplay()
                }
            }
        }

    var smallFloatIncrementVal: Float
        get() = smallFloatIncrementValue
        set(value) {
            smallFloatIncrementValue = value
            updateButtonTexts()
        }

    var largeFloatIncrementVal: Float
        get() = largeFloatIncrementValue
        set(value) {
            largeFloatIncrementValue = value
            updateButtonTexts()
        }


    /**
     * Null in the layout editor, where every binding?. call below becomes a no-op.
     */
    var binding: ViewNumberChangeBinding? = null

    /**
     * True only during updateValueDisplay's setText, telling the text watcher to ignore that
     * write.
     */
    private var isUpdatingDisplay = false

    init {
        // In the layout editor the plain layout is inflated with no attributes read and no
        // listeners attached.
        if (!isInEditMode) {
            val inflater = LayoutInflater.from(context)
            // The binding must exist before initializeAttributes, because setters it triggers
            // (numberType, decimalFormat) touch the views; setupViews then redoes every view
            // update, since those setters ran while later fields still held defaults.
            binding = ViewNumberChangeBinding.inflate(inflater, this, true)
            initializeAttributes(attrs, defStyleAttr)
            setupViews()
        } else {
            // Layout basic preview in editor
            val inflater = LayoutInflater.from(context)
            inflater.inflate(R.layout.view_number_change, this, true)
        }
    }

    /**
     * Any exception here, such as an out-of-range numberType ordinal or coerceIn throwing when a
     * minimum exceeds its maximum, stops the remaining reads; init does not inspect the returned
     * Result, so later fields keep their defaults.
     */
    private fun initializeAttributes(attrs: AttributeSet?, defStyleAttr: Int): Result<Unit> =
        runCatching {
            if (attrs != null) {
                val typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.NumberSelectorView, defStyleAttr, 0
                )
                this.numberType =
                    NumberType.entries[typedArray.getInt(R.styleable.NumberSelectorView_numberType,
                        NumberType.INTEGER.ordinal)]

                this.minIntValue = typedArray.getInteger(R.styleable.NumberSelectorView_minValue, 0)
                this.maxIntValue =
                    typedArray.getInteger(R.styleable.NumberSelectorView_maxValue, 1000)
                // The start value is clamped only against the range read just above; with min 10
                // and no value attribute, the default 0 becomes 10.
                this.currentIntValue =
                    typedArray.getInteger(R.styleable.NumberSelectorView_value, 0)
                        .coerceIn(minIntValue, maxIntValue)

                this.minFloatValue =
                    typedArray.getFloat(R.styleable.NumberSelectorView_minFloatValue, 0f)
                this.maxFloatValue =
                    typedArray.getFloat(R.styleable.NumberSelectorView_maxFloatValue, 1000f)
                this.currentFloatValue =
                    typedArray.getFloat(R.styleable.NumberSelectorView_floatValue, 0f)
                        .coerceIn(minFloatValue, maxFloatValue)

                this.smallIntIncrementValue =
                    typedArray.getInteger(R.styleable.NumberSelectorView_smallIncrementValue, 10)
                this.largeIntIncrementValue =
                    typedArray.getInteger(R.styleable.NumberSelectorView_largeIncrementValue, 100)

                // When attributes are present, missing float steps default to 1 and 10, not the
                // field initializers of 10 and 100.
                this.smallFloatIncrementValue =
                    typedArray.getFloat(R.styleable.NumberSelectorView_smallFloatIncrementValue, 1f)
                this.largeFloatIncrementValue =
                    typedArray.getFloat(R.styleable.NumberSelectorView_largeFloatIncrementValue, 10f)

                this.showSmallIncrementButtons = typedArray.getBoolean(
                    R.styleable.NumberSelectorView_showSmallIncrementButtons, true
                )
                this.showLargeIncrementButtons = typedArray.getBoolean(
                    R.styleable.NumberSelectorView_showLargeIncrementButtons, true
                )

                val decimalPlaces =
                    typedArray.getInteger(R.styleable.NumberSelectorView_decimalPlaces, 2)
                // decimalPlaces 2 gives "#.##", so 3.14159 shows as "3.14"; zero or a negative
                // count gives "#", which shows whole numbers only.
                val pattern = if (decimalPlaces > 0) "#." + "#".repeat(decimalPlaces) else "#"
                this.decimalFormat = DecimalFormat(pattern)

                typedArray.recycle()
            }
        }

    /**
     * These updates run before any listener is attached, so the first setText from
     * updateValueDisplay reaches no watcher.
     */
    private fun setupViews() {
        updateButtonTexts()
        updateButtonVisibility()
        setupEditTextInputType()
        setupEditTextColor()
        updateValueDisplay()

        // Each button moves the live value through the public property, which clamps it, then
        // calls the listener with the result; at a bound the listener still fires with the
        // unchanged value. This pair uses the large step and the ...Ten pair the small step.
        binding?.buttonDecreaseHundred?.setOnClickListener {
            if (numberType == NumberType.INTEGER) {
                currentValue -= largeIncrementValue
                onIntValueChangeListener?.invoke(currentValue)
            } else {
                currentFloatVal -= largeFloatIncrementVal
                onFloatValueChangeListener?.invoke(currentFloatVal)
            }
        }

        binding?.buttonDecreaseTen?.setOnClickListener {
            if (numberType == NumberType.INTEGER) {
                currentValue -= smallIncrementValue
                onIntValueChangeListener?.invoke(currentValue)
            } else {
                currentFloatVal -= smallFloatIncrementVal
                onFloatValueChangeListener?.invoke(currentFloatVal)
            }
        }

        binding?.buttonIncreaseTen?.setOnClickListener {
            if (numberType == NumberType.INTEGER) {
                currentValue += smallIncrementValue
                onIntValueChangeListener?.invoke(currentValue)
            } else {
                currentFloatVal += smallFloatIncrementVal
                onFloatValueChangeListener?.invoke(currentFloatVal)
            }
        }

        binding?.buttonIncreaseHundred?.setOnClickListener {
            if (numberType == NumberType.INTEGER) {
                currentValue += largeIncrementValue
                onIntValueChangeListener?.invoke(currentValue)
            } else {
                currentFloatVal += largeFloatIncrementVal
                onFloatValueChangeListener?.invoke(currentFloatVal)
            }
        }

        binding?.inputEditText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // setText in updateValueDisplay re-enters here and is skipped, so only edits made in
            // the field are parsed.
            override fun afterTextChanged(s: Editable?) {
                if (isUpdatingDisplay) return
                s?.let {
                    // An empty field is ignored, so clearing it keeps the stored value until new
                    // text is typed.
                    if (it.isNotEmpty()) {
                        runCatching {
                            if (numberType == NumberType.INTEGER) {
                                // Text that is not a valid Int falls back to the minimum. With
                                // range 0..500, typing "750" stores 500, redraws "500" and calls
                                // the listener with 500; typing the value already stored does
                                // nothing.
                                val newValue = it.toString().toIntOrNull() ?: minIntValue
                                if (currentIntValue != newValue) {
                                    currentIntValue =
                                        newValue.coerceIn(
                                            minIntValue, maxIntValue
                                        )
                                    if (currentIntValue != newValue) updateValueDisplay() // if coerced
                                    onIntValueChangeListener?.invoke(currentIntValue)
                                }
                            } else {
                                // The float display is rounded by decimalFormat, so parsing it
                                // back can differ from the stored value. With "#.#", a stored 3.14
                                // shows "3.1"; that displayed text is skipped above and never
                                // replaces the stored value.
                                val newValue = it.toString().toFloatOrNull()
                                    ?: decimalFormat.parse(it.toString(), ParsePosition(0))?.toFloat()
                                    ?: minFloatValue
                                if (currentFloatValue != newValue) {
                                    currentFloatValue =
                                        newValue.coerceIn(
                                            minFloatValue, maxFloatValue
                                        )
                                    if (currentFloatValue != newValue) updateValueDisplay() // if coerced
                                    onFloatValueChangeListener?.invoke(currentFloatValue)
                                }
                            }
                        }.onFailure {
                            // Any exception from parsing or clamping redraws the field from the
                            // stored value, discarding the typed text.
                            updateValueDisplay()
                        }
                    }
                }
            }
        })
    }

    private fun setupEditTextInputType() {
        if (numberType == NumberType.INTEGER) {
            // The length limit comes from the digits of the maximum: max 1000 allows 4 characters.
            // It is rebuilt here when numberType, maxValue or manual input changes; min changes
            // keep the old limit.
            binding?.inputEditText?.inputType = InputType.TYPE_CLASS_NUMBER
            binding?.inputEditText?.filters =
                arrayOf(InputFilter.LengthFilter(maxIntValue.toString().length))
        } else {
            // The float limit is the length of maxFloatValue's text plus the format's fraction
            // digits plus one: 1000f prints as "1000.0", 6 characters, so "#.#" allows 6 + 1 + 1 =
            // 8. It is computed only here, so assigning maxFloatVal or decimalFormat alone keeps
            // the old limit.
            binding?.inputEditText?.inputType =
                InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            binding?.inputEditText?.filters = arrayOf(
                InputFilter.LengthFilter(
                    maxFloatValue.toString().length + decimalFormat.maximumFractionDigits + 1
                )
            )
        }
    }

    private fun setupEditTextColor() {
        binding?.inputEditText?.let { it.textColor(valueTextColorRes) }
    }

    private fun updateButtonTexts() {
        // Integer labels are plain numbers, while float labels go through decimalFormat, so a step
        // of 1.25 with "#.#" is labelled "+1.2" while clicks still add 1.25.
        if (numberType == NumberType.INTEGER) {
            binding?.buttonDecreaseTen?.text = "-${smallIntIncrementValue}"
            binding?.buttonIncreaseTen?.text = "+${smallIntIncrementValue}"
            binding?.buttonDecreaseHundred?.text = "-${largeIntIncrementValue}"
            binding?.buttonIncreaseHundred?.text = "+${largeIntIncrementValue}"
        } else { // Float
            binding?.buttonDecreaseTen?.text = "-${decimalFormat.format(smallFloatIncrementValue)}"
            binding?.buttonIncreaseTen?.text = "+${decimalFormat.format(smallFloatIncrementValue)}"
            binding?.buttonDecreaseHundred?.text =
                "-${decimalFormat.format(largeFloatIncrementValue)}"
            binding?.buttonIncreaseHundred?.text =
                "+${decimalFormat.format(largeFloatIncrementValue)}"
        }
    }

    private fun updateButtonVisibility() {
        // The small and large pairs are shown or removed independently, each by its own flag.
        binding?.buttonDecreaseTen?.let { it.visibleElseGone(this.showSmallIncrementButtons) }
        binding?.buttonIncreaseTen?.let { it.visibleElseGone(this.showSmallIncrementButtons) }
        binding?.buttonDecreaseHundred?.let { it.visibleElseGone(this.showLargeIncrementButtons) }
        binding?.buttonIncreaseHundred?.let { it.visibleElseGone(this.showLargeIncrementButtons) }
    }

    /**
     * setText here triggers the text watcher, which skips the text written here.
     */
    private fun updateValueDisplay() {
        // Float values are shown rounded by decimalFormat while the stored value keeps full
        // precision: 3.14159 with "#.##" shows "3.14" but stays 3.14159.
        val textToShow = if (numberType == NumberType.INTEGER) {
            currentIntValue.toString()
        } else {
            decimalFormat.format(currentFloatValue)
        }
        // setText notifies text watchers before it returns, so raising and clearing the flag
        // around it covers the watcher call.
        isUpdatingDisplay = true
        binding?.inputEditText?.setText(textToShow)
        isUpdatingDisplay = false
    }

    private fun updateInputEditable(isEditable: Boolean) {
        // Disabling clears the input type and the field's enabled state; enabling restores the
        // type and length filter through setupEditTextInputType.
        if (isEditable) setupEditTextInputType() else binding?.inputEditText?.setInputType(InputType.TYPE_NULL)
        binding?.inputEditText?.setEnabled(isEditable)
    }

    private fun updateSmallIncrementButtonsBackgroundColor(newValue: Int) {
        // Both colour arguments get the same resolved colour, and the single drawable built here
        // is assigned to both buttons of the small pair.
        val bg = context.createRoundedRectDrawableDirectColor(
            context.getColor(newValue),
            context.getColor(newValue),
            4f,
            0f
        )
        binding?.buttonDecreaseTen?.background = bg
        binding?.buttonIncreaseTen?.background = bg
    }

    private fun updateLargeIncrementButtonsBackgroundColor(newValue: Int) {
        // Mirrors the small-pair method for the two large-step buttons, again sharing one drawable
        // between them.
        val bg = context.createRoundedRectDrawableDirectColor(
            context.getColor(newValue),
            context.getColor(newValue),
            4f,
            0f
        )
        binding?.buttonDecreaseHundred?.background = bg
        binding?.buttonIncreaseHundred?.background = bg
    }


}
