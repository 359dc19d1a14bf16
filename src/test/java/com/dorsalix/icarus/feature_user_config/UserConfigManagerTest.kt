package com.dorsalix.icarus.feature_user_config

import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_database.databaseModule
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_datastore.dataStoreModule
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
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
import org.robolectric.annotation.ConscryptMode

/**
 * The freemium rule, UserConfigManager.isFullAccess, in its order: the company's own flag, then the
 * company config's fullAccess, then the user's trial or paid plan.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UserConfigManagerTest {

    @Before
    fun setUp() {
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
        val manager = KoinJavaComponent.get<UserConfigManager>(UserConfigManager::class.java)
        // Waits for the merged config, so the company config rule has its value.
        withTimeout(10_000) { manager.isMetricSystemFlow.first() }
        manager.isFullAccess()
    }

    @Test
    fun companyFlagWinsEvenWhenFalse() {
        assertFalse(isFullAccess(PAID_USER, """{"autoflyFullAccess": false, "autoflyConfig": {"fullAccess": true}}"""))
    }

    @Test
    fun companyConfigGrantsAccessBeforeTheUserPlan() {
        assertTrue(isFullAccess(EXPIRED_USER, """{"autoflyConfig": {"fullAccess": true}}"""))
    }

    @Test
    fun userPlanGrantsAccessWhenTheCompanySaysNothing() {
        assertTrue(isFullAccess(PAID_USER, """{"autoflyConfig": {"fullAccess": false}}"""))
    }

    @Test
    fun expiredTrialWithoutPlanHasNoFullAccess() {
        assertFalse(isFullAccess(EXPIRED_USER, """{"autoflyConfig": {"fullAccess": false}}"""))
    }

    private companion object {
        const val PAID_USER = """{"id": "u1", "currentPlan": "pro", "trialPeriodEnd": 1, "developer": false}"""
        const val EXPIRED_USER = """{"id": "u2", "trialPeriodEnd": 1, "developer": false}"""
    }
}
