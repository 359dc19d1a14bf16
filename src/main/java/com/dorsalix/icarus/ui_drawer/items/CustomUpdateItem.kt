/*
 * Renders one drawer row for an update state: from the flags in AutoflyUpdateState it chooses the
 * headline, icon, optional action-button label and progress-bar visibility, then writes them into
 * the bound views. The ViewHolder supplies ItemCustomUpdateBinding, which is how bindView reaches
 * the views. The model is a fixed constructor value, so showing a different state needs a new
 * item.
 */
package com.dorsalix.icarus.ui_drawer.items

import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.mikepenz.materialdrawer.model.BaseDrawerItem
import com.dorsalix.icarus.core_common.BindingViewHolder
import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.AutoflyUpdateState
import com.dorsalix.icarus.ui_drawer.R
import com.dorsalix.icarus.ui_drawer.databinding.ItemCustomUpdateBinding

class CustomUpdateItem(private val model: AutoflyUpdateState) :
    BaseDrawerItem<CustomUpdateItem, CustomUpdateItem.ViewHolder>() {

    override val layoutRes: Int = R.layout.item_custom_update
    override val type: Int = R.id.item_drawer_update

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val context = holder.itemView.context

        // Ready-to-install is tested first, so a state that is both ready and downloading shows
        // the install headline; installing reuses that same text.
        val mainText = when {
            model.isReadyToInstall || model.isInstallingUpdate -> {
                R.string.menu_update_ready_to_install
            }
            model.isDownloadingUpdate -> {
                R.string.menu_update_downloading
            }
            else -> {
                R.string.menu_update_available
            }
        }

        // Null means the row has no action button: while downloading or installing there is
        // nothing to tap, e.g. isInstallingUpdate true and isReadyToInstall false gives null.
        val rightButtonText = when {
            model.isReadyToInstall -> R.string.menu_update_action_install
            model.isDownloadingUpdate || model.isInstallingUpdate -> null
            else -> R.string.menu_update_action_download
        }

        val icon =
            when {
                model.isReadyToInstall || model.isInstallingUpdate -> R.drawable.ic_apk_install
                model.isDownloadingUpdate -> R.drawable.ic_download
                else -> R.drawable.ic_update
            }

        // An updateVersionCode of 42 yields "Version 42"; null leaves no text and hides the line
        // below the headline.
        val versionText =
            if (model.updateVersionCode != null) "Version " + model.updateVersionCode else null

        with(holder) {
            this.itemView.id = this@CustomUpdateItem.hashCode()
            binding.mainText.text = context.getString(mainText)
            // Uses the item's textColor when one is set, otherwise falls back to the white colour
            // resource.
            binding.mainText.setTextColor(textColor ?: ColorStateList.valueOf(
                ContextCompat.getColor(context, R.color.white))
            )
            binding.leftIcon.setImageResource(icon)
            binding.secondaryTextBelow1.text = versionText
            binding.secondaryTextBelow1.visibleElseGone(versionText != null)
            binding.rightButton.visibleElseGone(rightButtonText != null)
            binding.rightButton.text = rightButtonText?.let(context::getString)
            // The progress bar shows in exactly the states that give a null button label, so the
            // spinner takes the place of the action.
            binding.progressBar.visibleElseGone(model.isDownloadingUpdate || model.isInstallingUpdate)
        }
    }

    class ViewHolder(v: View) :
        BindingViewHolder<ItemCustomUpdateBinding>(v, ItemCustomUpdateBinding::bind)
}
