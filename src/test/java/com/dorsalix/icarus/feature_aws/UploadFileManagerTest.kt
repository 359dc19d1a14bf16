/*
 * Uploads a 150,000-byte file through UploadFileManager after AmplifyStarter.init and checks the
 * same bytes appear at folder/bucket/key. The storage folder property is set before init, and
 * tearDown clears it and deletes the temp folder.
 */
package com.dorsalix.icarus.feature_aws

import com.amplifyframework.storage.s3.AWSS3StoragePlugin
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode

/**
 * An upload as the app makes it: Amplify started by AmplifyStarter from res/raw/amplifyconfiguration.json,
 * then UploadFileManager, landing in the storage stand-in's folder.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class UploadFileManagerTest {
    /**
     * JUnit makes a new instance for each test, so each run gets its own directory, holding both
     * the source photo and the uploaded bucket tree.
     */
    private val folder: File = Files.createTempDirectory("s3").toFile()

    @After
    fun tearDown() {
        System.clearProperty(AWSS3StoragePlugin.FOLDER_PROPERTY)
        folder.deleteRecursively()
    }

    @Test
    fun uploadLandsAsAFileUnderItsKey() = runBlocking {
        System.setProperty(AWSS3StoragePlugin.FOLDER_PROPERTY, folder.path)
        AmplifyStarter.init(RuntimeEnvironment.getApplication())

        // it.toByte() keeps the low 8 bits, so values cycle: index 127 is 127, index 128 is -128,
        // index 256 is 0 again.
        val photo = File(folder, "DJI_0001.JPG").apply { writeBytes(ByteArray(150_000) { it.toByte() }) }
        assertTrue(UploadFileManager("media-bucket").uploadFile("library/folder-1/DJI_0001.JPG", photo, parentId = "folder-1"))

        // The path is the bucket name followed by the key; parentId does not appear in it.
        val landed = File(folder, "media-bucket/library/folder-1/DJI_0001.JPG")
        assertArrayEquals(photo.readBytes(), landed.readBytes())
    }
}
