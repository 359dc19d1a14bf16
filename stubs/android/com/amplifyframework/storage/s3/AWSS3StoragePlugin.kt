// Stand-in for Amplify's S3 storage plugin (com.amplifyframework:aws-storage-s3, not served here; S3
// can't be had). Registered and configured through the served Amplify core like the real plugin; it
// only decides the folder of this machine where uploads land: system property amplify.storage.dir or
// environment variable AMPLIFY_STORAGE_DIR, else files/s3 in the app's data folder. Its "bucket"
// setting names the default bucket (a sub-folder). The Kotlin facade's Storage does the uploads.
package com.amplifyframework.storage.s3

import android.content.Context
import com.amplifyframework.core.category.CategoryType
import com.amplifyframework.core.plugin.Plugin
import java.io.File
import org.json.JSONObject

class AWSS3StoragePlugin : Plugin<Void?> {

    var folder: File? = null
        private set
    var defaultBucket: String = ""
        private set

    override fun getPluginKey(): String = "awsS3StoragePlugin"

    override fun getCategoryType(): CategoryType = CategoryType.STORAGE

    override fun configure(pluginConfiguration: JSONObject, context: Context) {
        val setting = System.getProperty(FOLDER_PROPERTY) ?: System.getenv(FOLDER_ENV)
        folder = setting?.takeIf { it.isNotBlank() }?.let(::File) ?: File(context.filesDir, "s3")
        defaultBucket = pluginConfiguration.optString("bucket")
        configured = this
    }

    override fun initialize(context: Context) {}

    override fun getEscapeHatch(): Void? = null

    override fun getVersion(): String = "local"

    companion object {
        const val FOLDER_PROPERTY = "amplify.storage.dir"
        const val FOLDER_ENV = "AMPLIFY_STORAGE_DIR"

        /** The plugin that Amplify configured last, or null before Amplify.configure. */
        @Volatile
        var configured: AWSS3StoragePlugin? = null
            private set
    }
}
