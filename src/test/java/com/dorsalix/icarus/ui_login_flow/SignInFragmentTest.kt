/*
 * Checks the sign-in screen against the host's one account. A wrong password shows an error, signs
 * nobody in and starts no flow. The right password asks the activity for exactly the devices flow.
 * A malformed email gets the email error and starts no flow. Each test builds a fresh host and
 * closes it after.
 */
package com.dorsalix.icarus.ui_login_flow

import com.dorsalix.icarus.core_navigation.NavigationFlow
import com.dorsalix.icarus.ui_login_flow.ui.SignInFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class SignInFragmentTest {
    private lateinit var host: LoginFlowTestHost

    @Before
    fun setUp() {
        host = LoginFlowTestHost("pilot@example.com", "Right-Pass-1")
    }

    @After
    fun tearDown() = host.close()

    @Test
    fun wrongPasswordShowsTheErrorAndTheRightOneOpensTheDevicesFlow() {
        val (activity, fragment) = host.show(SignInFragment())
        val binding = fragment.binding

        binding.emailInput.setText("pilot@example.com")
        binding.passwordInput.setText("Wrong-Pass")
        binding.login.performClick()
        // The info label filling in marks the failed attempt as finished.
        host.waitUntil { !binding.infoLabel.text.isNullOrEmpty() }
        assertTrue(activity.flows.isEmpty())
        // The failed attempt leaves no signed-in session.
        assertTrue(!host.identityRepository.isSignedIn())

        binding.passwordInput.setText("Right-Pass-1")
        binding.login.performClick()
        host.waitUntil { activity.flows.isNotEmpty() }
        // Only one flow request, and it is DevicesFlow.
        assertEquals(listOf(NavigationFlow.DevicesFlow), activity.flows)
    }

    @Test
    fun anInvalidEmailIsRefusedBeforeSigningIn() {
        val (activity, fragment) = host.show(SignInFragment())
        val binding = fragment.binding

        binding.emailInput.setText("not-an-email")
        binding.passwordInput.setText("Right-Pass-1")
        binding.login.performClick()
        // Waits for the email error, whose text must be the view models' invalid-email string.
        host.waitUntil { binding.emailError.text.isNotEmpty() }
        assertEquals(fragment.getString(com.dorsalix.icarus.view_models.R.string.error_email_not_valid), binding.emailError.text.toString())
        assertTrue(activity.flows.isEmpty())
    }
}
