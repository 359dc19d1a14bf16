/*
 * Shared setup for the login screen tests. LoginHostActivity implements ToFlowNavigatable and
 * records every flow asked for instead of changing screens. LoginFlowTestHost writes an accounts
 * file with one account, points the auth library at it by system property and starts Koin with the
 * login modules. A test then calls show() to attach a fragment, waitUntil() to poll for results
 * and close() in its teardown. As Koin's context is global, only one host may be open at a time.
 */
package com.dorsalix.icarus.ui_login_flow

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.amplifyframework.kotlin.auth.Auth
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.core_navigation.ToFlowNavigatable
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.icarus.login_flow.view_models.loginFlowModule
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Activity standing in for MainActivity: it records the flows the login screens ask for. */
class LoginHostActivity : FragmentActivity(), ToFlowNavigatable {
    /**
     * Every flow requested, in order; tests assert it stays empty or holds exactly the expected
     * flow.
     */
    val flows = mutableListOf<NavigationFlow>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the Material theme is in place before the fragments
        // inflate.
        setTheme(com.google.android.material.R.style.Theme_MaterialComponents_DayNight_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun navigateToFlow(flow: NavigationFlow, params: Bundle?) {
        flows += flow
    }
}

/**
 * The login flow's Koin modules on the sign-in stand-in, with an accounts file of the test's own
 * holding one account.
 */
class LoginFlowTestHost(val username: String, password: String) {
    /**
     * A fresh temp folder per host, deleted in close().
     */
    val folder: File = Files.createTempDirectory("accounts").toFile()

    init {
        val accounts = File(folder, "accounts.json")
        accounts.writeText("""{"accounts": [{"username": "$username", "password": "$password"}]}""")
        // Set before startKoin so the auth setup can find the file when the modules load.
        System.setProperty(Auth.ACCOUNTS_PROPERTY, accounts.path)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(dataStoreModule, analyticsModule, commonModule, moduleAWS, loginFlowModule)
        }
    }

    /**
     * Looked up on each access from the global Koin context, so it works only between construction
     * and close().
     */
    val identityRepository: IdentityRepository get() = KoinJavaComponent.get(IdentityRepository::class.java)

    fun <F : Fragment> show(fragment: F): Pair<LoginHostActivity, F> {
        val activity = Robolectric.buildActivity(LoginHostActivity::class.java).setup().get()
        // commitNow attaches synchronously; the idle after it runs posted view work.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to fragment
    }

    /** Runs the main looper until [done] holds; the view models work on background threads. */
    fun waitUntil(done: () -> Boolean) {
        // Each pass runs due main-looper tasks and sleeps 20 ms; after 15 seconds the check throws
        // IllegalStateException.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun close() {
        // Signs out while Koin can still supply the repository, then stops Koin, clears the
        // property and deletes the files.
        runBlocking { identityRepository.signOut() }
        stopKoin()
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        folder.deleteRecursively()
    }
}
