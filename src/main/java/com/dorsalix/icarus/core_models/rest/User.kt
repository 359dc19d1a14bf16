/*
 * Gson-mapped account record from the REST API whose derived members classify the user's AutoFly
 * access. hasTrialOrPaidPlan, getAccessSource and the two isTrialEnd helpers all read the private
 * isTrialEnd check against the current clock, so their results can change over time with no field
 * changing.
 */
package com.dorsalix.icarus.core_models.rest

import com.google.gson.annotations.SerializedName

data class User(
    @SerializedName("id")
    var id: String? = null,
    @SerializedName("username")
    var username: String? = null,
    @SerializedName("fullName")
    val fullName: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("streamKey")
    var streamKey: String? = null,
    @SerializedName("trialPeriodEnd")
    var trialPeriodEnd: Long? = null,
    @SerializedName("currentPlan")
    var currentPlan: String? = null,
    @SerializedName("autoflyFullAccess")
    var autoflyFullAccess: Boolean? = null,
    @SerializedName("subscriptionPeriod")
    var subscriptionPeriod: String? = null,
    @SerializedName("stripeSubscription")
    var stripeSubscription: String? = null,
    @SerializedName("createdAt")
    var createdAt: Long?,
    @SerializedName("updatedAt")
    var updatedAt: Long?,
    @SerializedName("subscriptionStart")
    var subscriptionStart: Long?,
    @SerializedName("developer")
    var isDeveloper: Boolean,
    @SerializedName("activeTeamAndCompany")
    var activeTeamAndCompany: ActiveTeamAndCompany? = null,
    @SerializedName("autoflyConfig")
    var config: CloudConfig? = null,
) {
    /**
     * True unless there is no plan, no company access and a trial end already in the past; a null
     * trialPeriodEnd counts as a trial that has not ended.
     */
    val hasTrialOrPaidPlan: Boolean
        get() = currentPlan != null || autoflyFullAccess == true || !isTrialEnd

    /**
     * Determines which access source is granting the user's premium AutoFly features.
     * Priority:
     * 1. Paid subscription (currentPlan)
     * 2. Company access (autoflyFullAccess)
     * 3. Active trial
     * 4. Lite/Basic (expired trial)
     */
    fun getAccessSource(): String {
        return when {
            // Branches are tried in order, so a user with both a plan and company access reports
            // paid_plan.
            currentPlan != null -> "paid_plan"
            autoflyFullAccess == true -> "company_access"
            !isTrialEnd -> "trial"
            else -> "lite"
        }
    }


    /**
     * Only a non-null end strictly before now counts as ended: trialPeriodEnd 1000 at clock 2000
     * gives true, while null gives false.
     */
    private val isTrialEnd: Boolean
        get() = trialPeriodEnd?.let { it < System.currentTimeMillis() } == true

    fun isTrialEndAndNoCurrentPlan(): Boolean {
        return isTrialEnd && currentPlan == null
    }
    fun isTrialEndAndCurrentPlanPresent(): Boolean{
        return isTrialEnd && currentPlan != null
    }
}
