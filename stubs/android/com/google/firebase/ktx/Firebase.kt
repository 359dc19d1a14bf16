// Stand-in for Firebase's Kotlin entry point (com.google.firebase.ktx.Firebase, not served here); the
// database and storage stand-ins hang off it.
package com.google.firebase.ktx

object Firebase
