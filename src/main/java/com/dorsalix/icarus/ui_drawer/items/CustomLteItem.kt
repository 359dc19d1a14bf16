/*
 * Draws a drawer row that shows LTE dongle availability and whether the link is OSU_LTE, plus
 * three text inputs for area code, phone number and verification code. Each bind colors the two
 * status labels green or orange, fills the inputs from the constructor values, and attaches new
 * after-text-changed watchers that pass each edit as a string to the matching callback. The three
 * watcher fields carry these listeners from bindView to the next bind or to unbindView, so the
 * item can remove the ones it added to a reused view holder.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.text.TextWatcher
import android.view.View
import androidx.core.widget.doAfterTextChanged
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.textColor
import com.dorsalix.icarus.core_models.local.DroneRcConnectionType
import com.dorsalix.icarus.core_models.local.LTEConnectionState
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomLteBinding

internal class CustomLteItem(
    private val state: LTEConnectionState? = null,
    private val initAreaCode: String,
    private val initPhoneNumber: String,
    private val initVerificationCode: String,
    private val onAreaCodeChange: (value: String) -> Unit,
    private val onPhoneChange: (value: String) -> Unit,
    private val onVerificationCodeChange: (value: String) -> Unit
) : BaseDrawerItem<CustomLteItem, CustomLteItem.ViewHolder>() {

    /**
     * Watchers this item last attached, kept so they can be detached again. They stay null until
     * the first bind.
     */
    private var areaCodeTextWatcher: TextWatcher? = null
    private var phoneTextWatcher: TextWatcher? = null
    private var verificationCodeTextWatcher: TextWatcher? = null

    override val layoutRes = R.layout.item_custom_lte
    override val type = R.id.item_lte

    override fun getViewHolder(v: View) = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.binding.availableStatus.apply {
            // The check is against true, so a null state or a false flag both show "Not available"
            // in orange.
            text = if (state?.dongleAvailable == true) "Available" else "Not available"
            textColor(if (state?.dongleAvailable == true) R.color.green else R.color.orange)
        }

        holder.binding.connectedStatus.apply {
            // Only OSU_LTE counts as connected. Any other connection type, or a null state, shows
            // "Not connected".
            text = if (state?.connectionType == DroneRcConnectionType.OSU_LTE) "Connected" else "Not connected"
            textColor(if (state?.connectionType == DroneRcConnectionType.OSU_LTE) R.color.green else R.color.orange)
        }

        // The old watchers are removed before setText so that filling in the initial values does
        // not call the change callbacks with them.
        holder.binding.inputAreaCode.removeTextChangedListener(areaCodeTextWatcher)
        holder.binding.inputPhoneNumber.removeTextChangedListener(phoneTextWatcher)
        holder.binding.inputVerificationCode.removeTextChangedListener(verificationCodeTextWatcher)

        holder.binding.inputAreaCode.setText(initAreaCode)
        holder.binding.inputPhoneNumber.setText(initPhoneNumber)
        holder.binding.inputVerificationCode.setText(initVerificationCode)

        // doAfterTextChanged returns the watcher it adds, and that watcher is stored for removal.
        // Each edit passes the field's full current text to the callback.
        areaCodeTextWatcher = holder.binding.inputAreaCode.doAfterTextChanged { onAreaCodeChange(it.toString()) }
        phoneTextWatcher = holder.binding.inputPhoneNumber.doAfterTextChanged { onPhoneChange(it.toString()) }
        verificationCodeTextWatcher = holder.binding.inputVerificationCode.doAfterTextChanged { onVerificationCodeChange(it.toString()) }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        // Removal runs inside runCatching, so an exception thrown here is swallowed and unbinding
        // finishes.
        runCatching {
            holder.binding.inputAreaCode.removeTextChangedListener(areaCodeTextWatcher)
            holder.binding.inputPhoneNumber.removeTextChangedListener(phoneTextWatcher)
            holder.binding.inputVerificationCode.removeTextChangedListener(verificationCodeTextWatcher)
        }
    }

    class ViewHolder(v: View) : BindingViewHolder<ItemCustomLteBinding>(v, ItemCustomLteBinding::bind)
}
