/*
 * Decides which subscription prompt to show, if any, and signals the UI through one-shot events.
 * openSubscriptionDialogIfNeed runs the checks on the IO scope and marks the chosen dialog as
 * shown. It then sets subscriptionDialogType, waits briefly and posts an event. Both trial cases
 * post through openTrialExpiredDialog, so observers read subscriptionDialogType to tell them
 * apart. When FreemiumConfig.isAutostart is true, every check short-circuits and no event is
 * posted.
 */
package com.dorsalix.icarus.ui_freemium

import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class FreemiumViewModel(
    private val dataStoreRepository: DataStoreRepository,
    private val userConfigManager: UserConfigManager
): BaseViewModel() {

    companion object{
        /**
         * Milliseconds waited before each event is posted.
         */
        const val OPEN_SCREEN_DELAY = 200L
    }

    /**
     * Dialog type, that will be showed
     */
    enum class SubscriptionDialogType {
        UPGRADE,
        TRIAL_EXPIRED,
        TRIAL_EXPIRED_CARD_CHARGED
    }

    /**
     * Held only in memory, so the upgrade dialog appears at most once per view-model instance,
     * unlike the trial flag kept in the data store.
     */
    private var upgradeSubscriptionDialogShowed = false

    val openUpgradeSubscriptionDialog by lazy { SingleLiveEvent<Unit>() }
    val openBuySubscriptionFragment by lazy { SingleLiveEvent<Unit>() }
    val openTrialExpiredDialog by lazy { SingleLiveEvent<Unit>() }
    /**
     * Written just before an event is posted, so an observer reading it in the event callback gets
     * the matching type.
     */
    var subscriptionDialogType = SubscriptionDialogType.UPGRADE

    /**
     * Need to show dialog, that user will use free version
     */
    private suspend fun needToShowUpgradeSubscriptionDialog() = when {
        FreemiumConfig.isAutostart -> false
        upgradeSubscriptionDialogShowed -> false
        else -> !userConfigManager.isFullAccess()
    }

    /**
     * Was showed, that user trial was expired
     */
    private suspend fun trialExpiredDialogShowed() = dataStoreRepository.getBoolean("trial_expired_showed") ?: false

    /**
     * Need to show dialog, that user trial was expired
     */
    private suspend fun needToShowTrialExpiredDialog(): Boolean {
        return when {
            FreemiumConfig.isAutostart -> false
            // The `!= true` comparison treats a missing cached user the same as false, so no
            // dialog is shown without one.
            dataStoreRepository.cachedUser()?.isTrialEndAndNoCurrentPlan() != true -> false
            else -> !trialExpiredDialogShowed()
        }
    }

    /**
     * Need to show, that trial was expired. User already have paid plan
     */
    private suspend fun needToShowTrialExpiredCardCharged(): Boolean {
        return when {
            FreemiumConfig.isAutostart -> false
            dataStoreRepository.cachedUser()?.isTrialEndAndCurrentPlanPresent() != true -> false
            // The card-charged dialog is only wanted when a plan is recorded but the user still
            // lacks full access.
            userHasTrialOrPaidPlan() -> false
            else -> !trialExpiredDialogShowed()
        }
    }

    /**
     * User have paid subscription or trial
     */
    private suspend fun userHasTrialOrPaidPlan() = when(FreemiumConfig.isAutostart) {
        // Autostart mode counts as full access.
        true -> true
        else -> userConfigManager.isFullAccess()
    }

    /**
     * Blocking check, that user have paid subscription or trial
     */
    val userHasTrialOrPaidPlan: Boolean
        get() = runBlocking { userHasTrialOrPaidPlan() }


    /**
     * Open subscription screen
     */
    fun openUpgradeSubscriptionFragment() {
        when {
            FreemiumConfig.isAutostart -> return
            else -> defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                delay(OPEN_SCREEN_DELAY)
                openBuySubscriptionFragment.postValue(Unit)
            }
        }
    }

    /**
     * Check if need to open some subscription dialog
     */
    fun openSubscriptionDialogIfNeed() {
        if (FreemiumConfig.isAutostart) return
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, exception ->
            println("Error at openSubscriptionDialogIfNeed: ${exception.message}")
        }) {
            // Both trial checks run up front, but the upgrade check runs only if the trial-expired
            // case fails. A user with an ended trial, a plan and no full access first gets the
            // upgrade dialog. They get the card-charged dialog only on a later call in the same
            // instance.
            val needShowTrialExpiredDialog = needToShowTrialExpiredDialog()
            val needShowTrialExpiredCardCharged = needToShowTrialExpiredCardCharged()
            when {
                needShowTrialExpiredDialog -> {
                    // Both trial branches set the same persisted key, so only one trial dialog is
                    // ever shown, even across restarts.
                    dataStoreRepository.setBoolean("trial_expired_showed", true)
                    subscriptionDialogType = SubscriptionDialogType.TRIAL_EXPIRED
                    delay(OPEN_SCREEN_DELAY)
                    openTrialExpiredDialog.postValue(Unit)
                }
                needToShowUpgradeSubscriptionDialog() -> {
                    upgradeSubscriptionDialogShowed = true
                    subscriptionDialogType = SubscriptionDialogType.UPGRADE
                    delay(OPEN_SCREEN_DELAY)
                    openUpgradeSubscriptionDialog.postValue(Unit)
                }
                needShowTrialExpiredCardCharged -> {
                    dataStoreRepository.setBoolean("trial_expired_showed", true)
                    subscriptionDialogType = SubscriptionDialogType.TRIAL_EXPIRED_CARD_CHARGED
                    delay(OPEN_SCREEN_DELAY)
                    openTrialExpiredDialog.postValue(Unit)
                }
            }
        }
    }
}
