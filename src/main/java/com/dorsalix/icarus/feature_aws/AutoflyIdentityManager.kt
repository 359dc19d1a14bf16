package com.dorsalix.icarus.feature_aws

import okhttp3.Interceptor

class AutoflyIdentityManager {
    companion object {
        /** The Cognito identity id of the session, or null while signed out. */
        @get:JvmName("identityIdOrNull")
        val identityId: String?
            get() = AmplifyCredentialsProvider.instance.identityId()

        fun getIdentityId(): String {
            return AmplifyCredentialsProvider.instance.identityId() ?: ""
        }

        /**
         * Set to true by the interceptor on unauthorized results. Nothing here resets it.
         */
        var needRefreshSession: Boolean = false

        /**
         * Each call builds a new interceptor with its own signer.
         */
        fun awsInterceptor(): Interceptor {
            return AutoflyAWSInterceptor("execute-api", "ap-southeast-2")
        }
    }
}
