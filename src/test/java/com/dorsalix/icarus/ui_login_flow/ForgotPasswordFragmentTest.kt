/*
 * Walks the forgot-password screen on the login flow's Koin host. The screen asks for a code,
 * refuses a mismatched confirmation, then sets a new password that leads to sign-in and works
 * there. A hand-built navigation graph is attached to the fragment's view, so the move to sign-in
 * shows as the controller's current destination changing. The reset code is read from a file under
 * the host's folder. Each step waits on view state, because the view models work on background
 * threads.
 */
package com.dorsalix.icarus.ui_login_flow

import android.view.View
import androidx.navigation.NavAction
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavHostController
import androidx.navigation.Navigation
import androidx.navigation.Navigator
import com.dorsalix.icarus.core_models.local.SignInNextStep
import com.dorsalix.icarus.login_flow.view_models.PasswordValidationError
import com.dorsalix.icarus.login_flow.view_models.strRes
import com.dorsalix.icarus.ui_login_flow.ui.ForgotPasswordFragment
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class ForgotPasswordFragmentTest {
    private lateinit var host: LoginFlowTestHost

    @Before
    fun setUp() {
        // The host starts Koin, so each test builds a fresh one here and closes it after.
        host = LoginFlowTestHost("pilot@example.com", "Old-Pass-1")
    }

    @After
    fun tearDown() = host.close()

    /** A navigation controller whose graph holds the forgot-password screen and sign-in. */
    private fun navController(view: View): NavHostController {
        val nav = NavHostController(view.context)
        // Destinations of type "screen" need a registered navigator; the base Navigator's defaults
        // are enough here.
        nav.navigatorProvider.addNavigator("screen", object : Navigator<NavDestination>() {
            override fun createDestination() = NavDestination("screen")
        })
        val graph = NavGraph(nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java))
        // Id 1 stands for the forgot screen and id 2 for sign-in; openSignIn on 1 leads to 2.
        val forgot = NavDestination("screen").apply { id = 1 }
        val signIn = NavDestination("screen").apply { id = 2 }
        forgot.putAction(R.id.openSignIn, NavAction(2))
        graph.addDestination(forgot)
        graph.addDestination(signIn)
        // Starting at 1 makes openSignIn resolvable from the current destination.
        graph.setStartDestination(1)
        nav.setGraph(graph, null)
        // Lets lookups that walk up from the fragment's view find this controller.
        Navigation.setViewNavController(view, nav)
        return nav
    }

    @Test
    fun sendsTheCodeThenSetsTheNewPassword() {
        val (_, fragment) = host.show(ForgotPasswordFragment())
        val binding = fragment.binding
        val nav = navController(fragment.requireView())

        binding.emailInput.setText("pilot@example.com")
        binding.resetPassword.performClick()
        // Sending the code swaps the request group for the confirmation group.
        host.waitUntil { binding.resetConfirmGroup.visibility == View.VISIBLE }
        assertEquals(View.GONE, binding.resetGroup.visibility)
        // trim() drops any trailing newline around the code in the file.
        val code = File(host.folder, "auth-outbox/pilot@example.com.txt").readText().trim()

        // The password rules are checked before anything is sent.
        binding.codeInput.setText(code)
        binding.passwordInput.setText("New-Pass-2")
        binding.passwordConfirmInput.setText("New-Pass-3")
        binding.resetPassword.performClick()
        // The error is set without any navigation, and the assertion names NOT_MATCHING.
        host.waitUntil { binding.passwordConfirmError.text.isNotEmpty() }
        assertEquals(fragment.getString(PasswordValidationError.NOT_MATCHING.strRes()), binding.passwordConfirmError.text.toString())

        binding.passwordConfirmInput.setText("New-Pass-2")
        binding.resetPassword.performClick()
        // Reaching id 2 shows the reset went through and the fragment navigated.
        host.waitUntil { nav.currentDestination?.id == 2 }

        // Signing in with the new password must finish with no further step.
        val signIn = runBlocking { host.identityRepository.signIn("pilot@example.com", "New-Pass-2") }
        assertEquals(SignInNextStep.DONE, signIn.nextStep)
    }
}
