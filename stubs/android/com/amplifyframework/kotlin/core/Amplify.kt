// Stand-in for Amplify's Kotlin facade (com.amplifyframework:core-kotlin), which is not served here.
// Only the members the app calls: Auth (a plain sign-in stand-in for Cognito, which can't be had) and
// Storage (uploads written to a folder of this machine instead of S3).
package com.amplifyframework.kotlin.core

import com.amplifyframework.kotlin.auth.Auth as StandInAuth
import com.amplifyframework.kotlin.storage.Storage as StandInStorage

object Amplify {
    val Auth: StandInAuth = StandInAuth()
    val Storage: StandInStorage = StandInStorage()
}
