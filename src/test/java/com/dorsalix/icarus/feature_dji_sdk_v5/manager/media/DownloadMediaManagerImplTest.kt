/*
 * Puts one photo on the Aircraft's card, lists it through MediaDataCenter's media manager,
 * converts the list to the app's not-synced models and runs DownloadMediaManagerImpl, collecting
 * every DownloadFilesStep it emits. The success case expects one successful FileDownloaded, a
 * Finished result naming the file as synced, and identical bytes under the DJI_MEDIA download
 * folder. The second case drops the connection after listing and expects one failure, the file in
 * notSyncedFiles and nothing left in the folder. setUp resets the Aircraft, starts the SDK,
 * registers, connects and empties the download folder.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager.media

import com.dorsalix.stubs.drone.startSdkAsTheAppDoes
import android.app.Application
import android.os.Environment
import com.dorsalix.icarus.core_sdk_architecture.media.DownloadFilesStep
import com.dorsalix.icarus.feature_dji_sdk_v5.extensions.toAutoflyMediaNotSynced
import com.dorsalix.stubs.drone.Aircraft
import dji.v5.common.callback.CommonCallbacks
import dji.v5.common.error.IDJIError
import dji.v5.manager.datacenter.MediaDataCenter
import dji.v5.manager.datacenter.media.MediaFile
import dji.v5.manager.datacenter.media.PullMediaFileListParam
import java.io.File
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Media on the aircraft's card, listed through the SDK's media manager and downloaded to a file. */
@RunWith(RobolectricTestRunner::class)
class DownloadMediaManagerImplTest {

    /**
     * A getter, so the application is fetched on each use rather than once at construction.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * 5000 bytes cycling through 0..250: byte 250 is 250, byte 251 is 0, byte 300 is 49.
     */
    private val bytes = ByteArray(5000) { (it % 251).toByte() }

    @Before
    fun aircraftWithOnePhoto() {
        Aircraft.reset()
        startSdkAsTheAppDoes(app)
        Aircraft.registered = true
        Aircraft.connected = true
        // Clears files from earlier runs so downloaded() can only find what this test wrote.
        downloadDir().deleteRecursively()
        // The source lives in the cache folder, apart from the download folder, so the downloaded
        // file cannot be the source itself.
        val source = File(app.cacheDir, "card.jpg").apply { writeBytes(bytes) }
        Aircraft.addMedia("DJI_0001.JPG", source)
    }

    private fun listCard(): List<MediaFile> {
        val manager = MediaDataCenter.getInstance().mediaManager
        var error: IDJIError? = null
        manager.pullMediaFileListFromCamera(
            PullMediaFileListParam.Builder().mediaFileIndex(-1).count(-1).build(),
            object : CommonCallbacks.CompletionCallback {
                override fun onSuccess() = Unit
                override fun onFailure(e: IDJIError) {
                    error = e
                }
            })
        assertEquals(null, error)
        // The list is taken from mediaFileListData after the pull, not from the callback.
        return manager.mediaFileListData.data
    }

    /**
     * toList collects the flow until it completes, so the last element is the Finished step the
     * tests cast to.
     */
    private fun download(files: List<MediaFile>) = runBlocking {
        DownloadMediaManagerImpl(app).downloadMedia(files.map { it.toAutoflyMediaNotSynced(0L) }).toList()
    }

    /**
     * App-specific external downloads folder plus DJI_MEDIA, which the assertions treat as where
     * downloads land.
     */
    private fun downloadDir() = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "DJI_MEDIA")

    /**
     * Walks subfolders too, so a file is found whatever folder it was saved in under DJI_MEDIA.
     */
    private fun downloaded(): List<File> = downloadDir().walkTopDown().filter { it.isFile }.toList()

    @Test
    fun listedPhotoDownloadsToAFileWithItsBytes() {
        val steps = download(listCard())

        assertEquals(listOf(true), steps.filterIsInstance<DownloadFilesStep.FileDownloaded>().map { it.isSuccess })
        val result = (steps.last() as DownloadFilesStep.Finished).result
        assertEquals(listOf("DJI_0001.JPG"), result.syncedFiles.map { it.name })
        val file = downloaded().single()
        assertEquals("DJI_0001.JPG", file.name)
        assertArrayEquals(bytes, file.readBytes())
    }

    @Test
    fun lostConnectionLeavesNoPartialFile() {
        val card = listCard()
        // Disconnected after listing, so the media list still holds the file but its download
        // fails.
        Aircraft.connected = false

        val steps = download(card)

        assertEquals(listOf(false), steps.filterIsInstance<DownloadFilesStep.FileDownloaded>().map { it.isSuccess })
        assertEquals(listOf("DJI_0001.JPG"), (steps.last() as DownloadFilesStep.Finished).result.notSyncedFiles.map { it.name })
        // An empty list means no partial file was left anywhere under the download folder.
        assertEquals(emptyList<File>(), downloaded())
    }
}
