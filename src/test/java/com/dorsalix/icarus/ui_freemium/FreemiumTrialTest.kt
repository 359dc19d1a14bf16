/*
 * Checks the freemium gate for a user whose trial ended a day ago and who has no plan. The view
 * model asks for the trial-expired dialog, and the upgrade dialog shows the trial-expired title.
 * Neither the view model nor the user config grants full access. FreemiumHostActivity gives the
 * dialog a Material theme. setUp starts Koin with the data store, database, analytics, common,
 * user config and freemium modules. The test stores the current user before creating the activity
 * and view model, then polls the main looper while the view model works.
 */
package com.dorsalix.icarus.ui_freemium

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import com.dorsalix.icarus.feature_user_config.userConfigModule
import com.dorsalix.icarus.ui_freemium.databinding.FragmentUpgradeSubscriptionBinding
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

class FreemiumHostActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so it is in place before any view inflates;
        // Material components need a MaterialComponents theme.
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/** The freemium gate for a user whose trial is over and who has no plan. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class FreemiumTrialTest {

    @Before
    fun setUp() {
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(dataStoreModule, databaseModule, analyticsModule, commonModule, userConfigModule, freemiumModule)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * Each pass runs due main-looper tasks and sleeps 20 ms; after 15 seconds the check throws
     * IllegalStateException.
     */
    private fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun userWithoutPlanSeesTheTrialDialogAndGetsNoFullAccess() {
        val dataStore = KoinJavaComponent.get<DataStoreRepository>(DataStoreRepository::class.java)
        // One day (86 400 000 ms) before now, so the trial has already ended.
        val trialEnd = System.currentTimeMillis() - 86_400_000L
        runBlocking {
            // Written before the view model exists, so its first check sees this user: an expired
            // trial and no plan field.
            dataStore.setString(
                "current_user",
                """{"id": "u1", "email": "pilot@example.com", "trialPeriodEnd": $trialEnd, "developer": false}"""
            )
        }
        val activity = Robolectric.buildActivity(FreemiumHostActivity::class.java).setup().get()
        val freemium = activity.getViewModel<FreemiumViewModel>()

        var trialDialogAsked = false
        // The flag flips on any emission, so it only shows the dialog was asked for; the type is
        // checked next.
        freemium.openTrialExpiredDialog.observe(activity) { trialDialogAsked = true }
        freemium.openSubscriptionDialogIfNeed()
        waitUntil { trialDialogAsked }
        assertEquals(FreemiumViewModel.SubscriptionDialogType.TRIAL_EXPIRED, freemium.subscriptionDialogType)

        val dialog = UpgradeSubscriptionInfoDialog()
        dialog.show(activity.supportFragmentManager, null)
        shadowOf(Looper.getMainLooper()).idle()
        // bind() wraps the dialog's already inflated view, so the binding reads the title actually
        // shown.
        val binding = FragmentUpgradeSubscriptionBinding.bind(dialog.requireView())
        assertEquals(activity.getString(R.string.your_trial_expired), binding.title.text.toString())

        // Both the view model's flag and the user config must refuse full access.
        assertFalse(freemium.userHasTrialOrPaidPlan)
        val userConfig = KoinJavaComponent.get<UserConfigManager>(UserConfigManager::class.java)
        assertFalse(runBlocking { userConfig.isFullAccess() })
    }
}
