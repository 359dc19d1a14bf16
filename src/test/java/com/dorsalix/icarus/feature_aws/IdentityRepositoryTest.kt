/*
 * Checks that the IdentityRepository built by Koin from the app's modules refuses a wrong
 * password, signs in with the right one and then exposes a token, and that a reset code replaces
 * the old password. setUp makes a fresh temp folder, writes the accounts file into it, starts Koin
 * and takes the repository from it. tearDown then signs out while Koin still holds the repository,
 * stops Koin, clears the accounts property and deletes the folder. The reset test reads its code
 * from a file under the same folder, not from any value the repository returns.
 */
package com.dorsalix.icarus.feature_aws

import com.amplifyframework.kotlin.auth.Auth
import com.dorsalix.icarus.analytics.di.analyticsModule
import com.dorsalix.icarus.core_common.di.commonModule
import com.dorsalix.icarus.core_datastore.dataStoreModule
import com.dorsalix.icarus.core_models.local.ResetPasswordNextStep
import com.dorsalix.icarus.core_models.local.SignInNextStep
import com.dorsalix.icarus.feature_aws.di.moduleAWS
import com.dorsalix.stubs.drone.pilotAccounts
import java.io.File
import java.nio.file.Files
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
import org.robolectric.annotation.ConscryptMode

/**
 * Sign-in and forgot password through IdentityRepository as moduleAWS builds it, on the sign-in
 * stand-in with an accounts file of the test's own.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class IdentityRepositoryTest {
    /**
     * Holds accounts.json and, after a reset request, the auth-outbox folder with one code file
     * per account; it is deleted in tearDown.
     */
    private lateinit var folder: File
    private lateinit var repository: IdentityRepository

    @Before
    fun setUp() {
        // A new directory for each test, so a password changed by the reset test is gone before
        // the next test starts.
        folder = Files.createTempDirectory("accounts").toFile()
        pilotAccounts(File(folder, "accounts.json"))
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(dataStoreModule, analyticsModule, commonModule, moduleAWS)
        }
        // Koin's get throws if any module above lacks a definition the repository needs, so a
        // broken module list fails here in setUp.
        repository = KoinJavaComponent.get(IdentityRepository::class.java)
    }

    @After
    fun tearDown() {
        // Runs before stopKoin, while the repository and everything Koin gave it are still in
        // place.
        runBlocking { repository.signOut() }
        stopKoin()
        // Cleared after sign-out so the property does not outlive the folder it points into, which
        // is deleted next.
        System.clearProperty(Auth.ACCOUNTS_PROPERTY)
        folder.deleteRecursively()
    }

    @Test
    fun wrongPasswordIsRefusedAndTheRightOneSignsIn() = runBlocking {
        // A wrong password must come back as an ERROR_SIGN_IN result rather than an exception,
        // with isSignedIn false both on the result and on the repository.
        val refused = repository.signIn("pilot@example.com", "Wrong-Pass")
        assertEquals(SignInNextStep.ERROR_SIGN_IN, refused.nextStep)
        assertFalse(refused.isSignedIn)
        assertFalse(repository.isSignedIn())

        val signedIn = repository.signIn("pilot@example.com", "Right-Pass-1")
        assertEquals(SignInNextStep.DONE, signedIn.nextStep)
        assertTrue(signedIn.isSignedIn)
        // The session with its tokens is fetched after sign-in, as the app reads it.
        withTimeout(10_000) { repository.isSignedInFlow().first { it } }
        // Read only after isSignedInFlow has emitted true within 10 s; the !! turns a missing
        // token into a NullPointerException rather than an assertion failure.
        assertTrue(repository.authToken!!.isNotBlank())
    }

    @Test
    fun forgotPasswordThenSignInWithTheNewPassword() = runBlocking {
        val reset = repository.resetPassword("pilot@example.com")
        assertEquals(ResetPasswordNextStep.CONFIRM_WITH_CODE, reset.nextStep)
        val code = File(folder, "auth-outbox/pilot@example.com.txt").readText()

        repository.confirmResetPassword("pilot@example.com", "New-Pass-2", code)

        // The old password must now fail, which shows the reset replaced it rather than adding a
        // second one.
        assertEquals(SignInNextStep.ERROR_SIGN_IN, repository.signIn("pilot@example.com", "Right-Pass-1").nextStep)
        val signedIn = repository.signIn("pilot@example.com", "New-Pass-2")
        assertEquals(SignInNextStep.DONE, signedIn.nextStep)
        assertTrue(signedIn.isSignedIn)
    }
}
