/*
 * Registers the Cognito auth, S3 storage and verbose Android logging plugins with Amplify, then
 * configures it from the application context with the dev menu off. The plugins are added before
 * configure is called. A failure at any step is logged rather than rethrown, so startup continues
 * even if Amplify ends up unconfigured.
 */
package com.dorsalix.icarus.feature_aws

import android.app.Application
import com.amplifyframework.auth.cognito.AWSCognitoAuthPlugin
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.AmplifyConfiguration
import com.amplifyframework.logging.AndroidLoggingPlugin
import com.amplifyframework.logging.LogLevel
import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import timber.log.Timber

object AmplifyStarter {

    fun init(context: Application) {
        runCatching {
            Amplify.addPlugin(AWSCognitoAuthPlugin())
            Amplify.addPlugin(AWSS3StoragePlugin())
            Amplify.addPlugin(AndroidLoggingPlugin(LogLevel.VERBOSE))
            Amplify.configure(
                AmplifyConfiguration.builder(context.applicationContext)
                    .devMenuEnabled(false)
                    .build(),
                context.applicationContext
            )
        }.onFailure {
            // Only the message is logged, not the stack trace.
            Timber.tag("AmplifyStarter").e("Failed to initialize Amplify: ${it.message}")
        }
    }
}
