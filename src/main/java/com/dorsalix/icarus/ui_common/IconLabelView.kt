/*
 * Shows an icon next to a text label, set up from XML attributes or from code, and acts as its own
 * lifecycle owner that follows window attachment. The init block inflates the layout and runs
 * initViews to push the default values. It then feeds any XML attributes through the property
 * setters, so each value reaches the views at once. Every setter stores the value first and
 * touches the views only through the nullable binding. The lifecycle goes to RESUMED on attach and
 * back to CREATED on detach.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.dorsalix.icarus.core_common.setTint
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.ui_common.databinding.ViewIconLabelBinding

/**
 * Icon plus label. Each property is kept in a field and pushed to the views only while binding is
 * non-null. In edit mode setting it only stores the value.
 */
class IconLabelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), LifecycleOwner {

    /**
     * Its state is changed only by the attach and detach overrides below.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle get() = lifecycleRegistry

    /**
     * Stays null in edit mode, which turns every setter below into a plain store there.
     */
    var binding: ViewIconLabelBinding? = null

    /**
     * Holds a color resource id rather than a resolved color, and passes that id to setTint as is.
     */
    var statusIconTintRes: Int = R.color.white
        set(value) {
            field = value
            binding?.icon?.setTint(value)
        }

    /**
     * Null clears the drawable instead of loading a resource.
     */
    var statusIconRes: Int? = null
        set(value) {
            field = value
            value?.let {
                binding?.icon?.setImageResource(it)
            } ?: kotlin.run {
                binding?.icon?.setImageDrawable(null)
            }
        }

    var statusTextColorRes: Int = R.color.white
        set(value) {
            field = value
            binding?.label?.textColor(value)
        }

    var statusText: String? = null
        set(value) {
            field = value
            binding?.label?.text = value
        }

    /**
     * Kept in pixels and applied as both width and height, so the icon is always square.
     */
    var statusIconSize: Int = resources.getDimensionPixelSize(R.dimen.icon_medium_size)
        set(value) {
            field = value
            binding?.icon?.layoutParams?.let { layoutParams ->
                layoutParams.width = value
                layoutParams.height = value
            }
        }

    /**
     * Kept in pixels and divided by density before reaching the TextView; for example, 24f at
     * density 2.0 gives a textSize of 12.
     */
    var statusTextSize: Float = resources.getDimension(R.dimen.font_small)
        set(value) {
            field = value
            binding?.label?.textSize = value / resources.displayMetrics.density
        }


    init {
        // Edit mode inflates the same layout without a binding, so the preview shows only the XML
        // defaults.
        if (!isInEditMode) {
            binding = ViewIconLabelBinding.inflate(LayoutInflater.from(context), this, true)
            initViews()
        } else {
            LayoutInflater.from(context).inflate(R.layout.view_icon_label, this, true)
        }

        // Runs after initViews, so attribute values replace the defaults already shown, through
        // the setters.
        attrs?.let {
            val typedAttr = context.obtainStyledAttributes(it, R.styleable.IconLabelView, defStyleAttr, 0)

            // An exception while reading is swallowed; properties assigned before it keep their
            // new values and the rest keep their defaults.
            kotlin.runCatching {
                // A missing attribute falls back to the current property value, leaving the
                // default in place.
                statusIconTintRes = typedAttr.getResourceId(R.styleable.IconLabelView_statusIconTint, statusIconTintRes)
                statusTextColorRes = typedAttr.getResourceId(R.styleable.IconLabelView_statusTextColor, statusTextColorRes)
                // getString gives null when the attribute is missing, and the setter then clears
                // the label text.
                statusText = typedAttr.getString(R.styleable.IconLabelView_statusText)
                statusIconRes = typedAttr.getResourceId(R.styleable.IconLabelView_statusIconRes, -1)
                val statusIconSizeId = typedAttr.getResourceId(R.styleable.IconLabelView_statusIconSize, -1)
                // A reference such as @dimen/x is resolved through resources. A literal such as
                // 32dp is read directly in pixels, with the current size as fallback.
                statusIconSize = if (statusIconSizeId != -1) {
                    resources.getDimensionPixelSize(statusIconSizeId)
                } else {
                    typedAttr.getDimensionPixelSize(R.styleable.IconLabelView_statusIconSize, statusIconSize)
                }
                // Same reference-or-literal split as the icon size, but kept as a float pixel
                // value.
                val statusTextSizeId = typedAttr.getResourceId(R.styleable.IconLabelView_statusTextSize, -1)
                statusTextSize = if (statusTextSizeId != -1) {
                    resources.getDimension(statusTextSizeId)
                } else {
                    typedAttr.getDimension(R.styleable.IconLabelView_statusTextSize, statusTextSize)
                }
                typedAttr.recycle()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        if (!isInEditMode) {
            lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (!isInEditMode) {
            // A view never attached is left as is. Otherwise the registry drops back to CREATED
            // so that a later attach can resume it again.
            if (lifecycleRegistry.currentState != Lifecycle.State.INITIALIZED) {
                lifecycleRegistry.currentState = Lifecycle.State.CREATED
            }

            // The binding is kept, so property changes still reach the views after a re-attach.
        }
    }

    /**
     * Copies every current field value into the views once after inflation, and does nothing when
     * binding is null.
     */
    private fun initViews() {
        binding?.let {
            it.icon.setTint(statusIconTintRes)
            statusIconRes?.let { res ->
                it.icon.setImageResource(res)
            } ?: kotlin.run {
                it.icon.setImageDrawable(null)
            }
            // The same params object is reassigned so the icon applies the square size.
            it.icon.layoutParams.apply {
                width = statusIconSize
                height = statusIconSize
            }.also { params ->
                it.icon.layoutParams = params
            }
            it.label.apply {
                textColor(statusTextColorRes)
                text = statusText
                textSize = statusTextSize / resources.displayMetrics.density
            }
        }
    }
}
