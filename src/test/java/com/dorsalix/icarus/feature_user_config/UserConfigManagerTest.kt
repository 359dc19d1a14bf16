/*
 * Checks, under Robolectric with a real Koin graph, how UserConfigManager decides full access from
 * a cached user and company, and how a saved NTRIP config travels through the RTK dialog view
 * model to the SDK's RTK settings. Koin is started in setUp and stopped in tearDown, so each test
 * builds its singletons anew. The access tests write JSON to the data store first, then get the
 * manager and wait for its merged config before asking. The RTK test drives the main looper with
 * settle between steps, because the dialog publishes its state there.
 */
package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyNTRIPConfig
import com.dorsalix.icarus.core_datastore.dataStoreModule
import android.os.Looper
import com.dorsalix.icarus.app_dji_v5.viewmodel.RTKDialogViewModel
import dji.sdk.keyvalue.value.rtkbasestation.RTKCustomNetworkSetting
import dji.v5.ux.accessory.RTKUtil
import dji.v5.ux.core.util.UxSharedPreferencesUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode

/**
 * The freemium rule, UserConfigManager.isFullAccess, in its order: the company's own flag, then the
 * company config's fullAccess, then the user's trial or paid plan. And the saved NTRIP configs as the
 * RTK dialog edits and chooses them.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UserConfigManagerTest {

    @Before
    fun setUp() {
        // Koin's context is global, so it must be stopped after each test or the next startKoin
        // fails with a context already started.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(dataStoreModule, databaseModule, analyticsModule, commonModule, userConfigModule)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
    }

    /** Stores the user and company as the app caches them, then asks a fresh manager. */
    private fun isFullAccess(userJson: String?, companyJson: String?): Boolean = runBlocking {
        val dataStore = KoinJavaComponent.get<DataStoreRepository>(DataStoreRepository::class.java)
        dataStore.setString("current_user", userJson)
        dataStore.setString("current_company", companyJson)
        // Requested only after both writes, from the Koin graph this test started.
        val manager = KoinJavaComponent.get<UserConfigManager>(UserConfigManager::class.java)
        // Waits for the merged config, so the company config rule has its value.
        withTimeout(10_000) { manager.isMetricSystemFlow.first() }
        // Read once, after the wait, so the answer reflects the JSON stored above.
        manager.isFullAccess()
    }

    @Test
    fun companyFlagWinsEvenWhenFalse() {
        // The company's autoflyFullAccess false decides, even with fullAccess true in its config
        // and a paid user, because the first rule with a value wins.
        assertFalse(isFullAccess(PAID_USER, """{"autoflyFullAccess": false, "autoflyConfig": {"fullAccess": true}}"""))
    }

    @Test
    fun companyConfigGrantsAccessBeforeTheUserPlan() {
        // With no autoflyFullAccess key, the config's fullAccess true grants access to a user who
        // has no currentPlan.
        assertTrue(isFullAccess(EXPIRED_USER, """{"autoflyConfig": {"fullAccess": true}}"""))
    }

    @Test
    fun userPlanGrantsAccessWhenTheCompanySaysNothing() {
        // A config fullAccess of false does not deny; it is passed over and the user's currentPlan
        // grants access.
        assertTrue(isFullAccess(PAID_USER, """{"autoflyConfig": {"fullAccess": false}}"""))
    }

    @Test
    fun expiredTrialWithoutPlanHasNoFullAccess() {
        // Same company as above, but the user has no currentPlan and a trialPeriodEnd of 1, so no
        // rule grants access.
        assertFalse(isFullAccess(EXPIRED_USER, """{"autoflyConfig": {"fullAccess": false}}"""))
    }

    @Test
    fun anEditedRtkConfigChosenAgainKeepsTheEdit() = runBlocking {
        // Set up with the test application before the dialog hands settings to RTKUtil, which the
        // last steps read back.
        UxSharedPreferencesUtil.initialize(RuntimeEnvironment.getApplication())
        val manager = KoinJavaComponent.get<UserConfigManager>(UserConfigManager::class.java)
        withTimeout(10_000) { manager.isMetricSystemFlow.first() }
        // A config saved earlier, then the RTK dialog opened, that config chosen and its password changed.
        manager.updateNTRIPConfig(AutoflyNTRIPConfig("base-1", "ntrip.example", 2101, "pilot", "old-pass", "MP1"))
        // The save is polled for rather than taken as done when updateNTRIPConfig returns.
        settle("config stored") { manager.getNTRIPConfig("base-1") != null }
        // The dialog gets the same manager and data store from this test's Koin graph.
        val dialog = RTKDialogViewModel(manager, KoinJavaComponent.get(DataStoreRepository::class.java))
        settle("configs read") { dialog.cachedConfigs.value?.isNotEmpty() == true }
        dialog.onConfigSelected("base-1")
        settle("config chosen") { dialog.selectedConfig.value != null }
        // Only the password differs from the saved config: old-pass becomes new-pass.
        dialog.onConfigUpdated(RTKCustomNetworkSetting("ntrip.example", 2101, "pilot", "new-pass", "MP1"))
        settle("edit given to the SDK") { RTKUtil.getRtkCustomNetworkSetting()?.password == "new-pass" }

        // Choosing base-1 again is expected to leave the SDK with new-pass, not old-pass from the
        // saved config.
        dialog.onConfigSelected("base-1")
        assertEquals("new-pass", RTKUtil.getRtkCustomNetworkSetting()?.password)
    }

    /** Runs the main looper, where the dialog's values land, until [done] and once more after. */
    private fun settle(what: String, done: () -> Boolean) {
        // A 10-second wall-clock deadline; when it passes, check throws IllegalStateException
        // naming the step.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            // Runs every task due on the paused main looper, then sleeps 20 ms so background
            // threads can post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // One more pass after done turns true, so tasks posted along with that value run before
        // the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private companion object {
        /**
         * Both users have trialPeriodEnd 1 and developer false; only currentPlan separates
         * PAID_USER from EXPIRED_USER.
         */
        const val PAID_USER = """{"id": "u1", "currentPlan": "pro", "trialPeriodEnd": 1, "developer": false}"""
        const val EXPIRED_USER = """{"id": "u2", "trialPeriodEnd": 1, "developer": false}"""
    }
}
