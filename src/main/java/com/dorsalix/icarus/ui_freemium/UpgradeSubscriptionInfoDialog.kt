/*
 * Shows a freemium gate dialog whose wording and buttons depend on the dialog type held by the
 * activity-scoped FreemiumViewModel. Computed properties map that type to a title, subtitle,
 * dismiss label and upgrade-button visibility. onViewCreated reports a gate-shown event named
 * after the type, fills the views, and wires both buttons. The dialog reads whatever type the
 * shared view model holds when its view is created.
 */
package com.dorsalix.icarus.ui_freemium

import android.os.Bundle
import android.view.View

import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.base.BaseDialogFragment
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.ui_freemium.databinding.FragmentUpgradeSubscriptionBinding

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

class UpgradeSubscriptionInfoDialog :
    BaseDialogFragment<FragmentUpgradeSubscriptionBinding>(
        FragmentUpgradeSubscriptionBinding::inflate
    ) {

    /**
     * Activity scope shares one view model instance with the host activity and its other
     * fragments, so the type set there is the one read here.
     */
    private val freemiumViewModel: FreemiumViewModel by activityViewModel()
    private val eventsManager: AutoflyEventsManager by inject()

    /**
     * Each getter re-reads the type on access; these `when` expressions name every enum value, so
     * adding a type stops compilation until it is mapped here.
     */
    private val title: String
        get() = when (freemiumViewModel.subscriptionDialogType) {
            FreemiumViewModel.SubscriptionDialogType.UPGRADE -> getString(R.string.you_are_using_autofly_lite)
            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED -> getString(R.string.your_trial_expired)
            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED_CARD_CHARGED -> getString(R.string.welcome_to_the_club)
        }

    private val subtitle: String
        get() = when (freemiumViewModel.subscriptionDialogType) {
            FreemiumViewModel.SubscriptionDialogType.UPGRADE,
            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED -> getString(R.string.upgrade_to_autofly_pro)

            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED_CARD_CHARGED -> getString(R.string.your_payment_method_has_been_charged)
        }

    private val dismissButtonText: String
        get() = when (freemiumViewModel.subscriptionDialogType) {
            FreemiumViewModel.SubscriptionDialogType.UPGRADE,
            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED -> getString(R.string.dismiss)

            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED_CARD_CHARGED -> getString(R.string.ok)
        }

    /**
     * Only TRIAL_EXPIRED_CARD_CHARGED hides the button; the else branch shows it for every other
     * type, including any added later.
     */
    private val upgradeButtonVisibility: Int
        get() = when (freemiumViewModel.subscriptionDialogType) {
            FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED_CARD_CHARGED -> View.GONE
            else -> View.VISIBLE
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated runs each time the view is created, so a recreated dialog reports the
        // event again.
        eventsManager.provideEvent(
            AutoflyEvent.FreemiumGateShown(freemiumViewModel.subscriptionDialogType.name)
        )
        binding.title.text = title
        binding.subtitle.text = subtitle

        binding.dismiss.text = dismissButtonText
        binding.upgradeNow.visibility = upgradeButtonVisibility

        binding.dismiss.setOnClickListener {
            dismiss()
        }
        // Both buttons close the dialog; only this one also starts navigation through the view
        // model.
        binding.upgradeNow.setOnClickListener {
            dismiss()
            freemiumViewModel.openUpgradeSubscriptionFragment()
        }
    }
}
