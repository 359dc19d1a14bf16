/*
 * Checks the access rules on User. getAccessSource returns the first source it finds: a current
 * plan, then autoflyFullAccess, then a trial end still ahead; otherwise it returns "lite".
 * hasTrialOrPaidPlan is true for any of these and also when there is no trial end.
 */
package com.dorsalix.icarus.core_models

import com.dorsalix.icarus.core_models.rest.User
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The freemium gate: a paid plan, company access or a running trial gives full access.
 */
class UserPlanTest {
    /**
     * One hour in milliseconds, used to put the trial end just before or after the current time.
     */
    private val hour = 3_600_000L

    private fun user(plan: String? = null, fullAccess: Boolean? = null, trialEnd: Long?) = User(
        currentPlan = plan,
        autoflyFullAccess = fullAccess,
        trialPeriodEnd = trialEnd,
        createdAt = null,
        updatedAt = null,
        subscriptionStart = null,
        isDeveloper = false
    )

    @Test
    fun expiredTrialWithoutPlanOrCompanyAccessIsLite() {
        val expired = user(trialEnd = System.currentTimeMillis() - hour)
        assertFalse(expired.hasTrialOrPaidPlan)
        assertEquals("lite", expired.getAccessSource())
        assertTrue(expired.isTrialEndAndNoCurrentPlan())
    }

    @Test
    fun planCompanyAccessOrRunningTrialGrantAccessInThatOrder() {
        val past = System.currentTimeMillis() - hour
        // A plan outranks company access even when both are set.
        assertEquals("paid_plan", user(plan = "pro", fullAccess = true, trialEnd = past).getAccessSource())
        assertEquals("company_access", user(fullAccess = true, trialEnd = past).getAccessSource())
        assertEquals("trial", user(trialEnd = System.currentTimeMillis() + hour).getAccessSource())
        assertTrue(user(plan = "pro", trialEnd = past).hasTrialOrPaidPlan)
        assertTrue(user(fullAccess = true, trialEnd = past).hasTrialOrPaidPlan)
        // No end date counts as a running trial.
        assertTrue(user(trialEnd = null).hasTrialOrPaidPlan)
    }
}
