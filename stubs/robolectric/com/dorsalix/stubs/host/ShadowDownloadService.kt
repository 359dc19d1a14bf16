/*
 * Stand-in for the system's download service behind android.app.DownloadManager (a part of the host:
 * Robolectric's own shadow keeps the requests and fetches nothing). A queued request's link is fetched
 * on a thread of its own into the request's destination file; its status becomes successful or failed,
 * then ACTION_DOWNLOAD_COMPLETE is broadcast with its id, as the system does. Queries are Robolectric's.
 */
package com.dorsalix.stubs.host

import android.app.DownloadManager
import android.content.Intent
import android.os.Handler
import android.os.Looper
import java.io.File
import java.net.URL
import kotlin.concurrent.thread
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDownloadManager

@Implements(DownloadManager::class)
class ShadowDownloadService : ShadowDownloadManager() {

    @Implementation
    override fun enqueue(request: DownloadManager.Request): Long {
        val id = super.enqueue(request)
        val shadow = Shadow.extract<ShadowRequest>(request)
        val app = RuntimeEnvironment.getApplication()
        shadow.status = DownloadManager.STATUS_RUNNING
        thread(name = "download-$id", isDaemon = true) {
            shadow.status = runCatching {
                val target = File(requireNotNull(shadow.destination.path))
                target.parentFile?.mkdirs()
                URL(shadow.uri.toString()).openStream().use { input -> target.outputStream().use { input.copyTo(it) } }
                shadow.totalSize = target.length()
                shadow.bytesSoFar = target.length()
            }.fold({ DownloadManager.STATUS_SUCCESSFUL }, { DownloadManager.STATUS_FAILED })
            Handler(Looper.getMainLooper()).post {
                app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
            }
        }
        return id
    }
}
