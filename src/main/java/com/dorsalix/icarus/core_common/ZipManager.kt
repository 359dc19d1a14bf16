/*
 * Packs single files, lists of files or whole directory trees into a zip archive, and extracts a
 * zip read from a content URI into one flat folder. Both zipFiles overloads open a
 * Sentry-instrumented file output stream, wrap it in a ZipOutputStream and hand each input to the
 * recursive zipFile, which writes directory entries and copies file bytes in 1024-byte chunks.
 * unzip reads entries through the content resolver, skips directory entries, and writes each file
 * into a folder made by FileHelper.
 */
package com.dorsalix.icarus.core_common

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.dorsalix.icarus.core_common.helpers.FileHelper
import io.sentry.instrumentation.file.SentryFileInputStream
import io.sentry.instrumentation.file.SentryFileOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import timber.log.Timber

object ZipManager {
    const val TAG = "ZipManager"
    const val DEFAULT_ZIP_FILE_NAME = "smartInspect.kmz"

    /**
     * Uses the app's external cache directory, and the external storage root only when
     * getExternalCacheDir returns null.
     */
    private fun defaultPath(context: Context) = context.getExternalCacheDir()?.absolutePath
        ?: Environment.getExternalStorageDirectory().absolutePath


    /**
     * Zips passed file and returns a string local path of the zip file.
     */
    fun zipFiles(
        fileToZip: File,
        zipFile: File,
    ): String {
        val fileOutputStream = SentryFileOutputStream.Factory.create(FileOutputStream(zipFile), zipFile)
        fileOutputStream.use {
            val zipOutputStream = ZipOutputStream(fileOutputStream)
            // Closing the ZipOutputStream inside the outer use finishes the archive before the
            // underlying file stream is closed.
            zipOutputStream.use {
                zipFile(fileToZip, fileToZip.name, zipOutputStream)
            }
        }
        return zipFile.absolutePath
    }

    /**
     * Zips passed files and returns a string local path of the zip file.
     */
    fun zipFiles(
        filesToZip: List<File>,
        outputZip: File,
    ): String {
        // Colons in each top-level name become dashes, so "a:b.txt" is stored as "a-b.txt"; names
        // inside directories keep their colons.
        SentryFileOutputStream.Factory.create(FileOutputStream(outputZip), outputZip).use { os ->
            ZipOutputStream(os).use { zipOut ->
                filesToZip.forEach { file ->
                    zipFile(file, file.name.replace(':', '-'), zipOut)
                }
            }
        }
        return outputZip.absolutePath
    }

    private fun zipFile(
        fileToZip: File,
        fileName: String,
        zipOut: ZipOutputStream
    ) {
        // A hidden file or directory is skipped together with everything under it.
        if (fileToZip.isHidden) {
            return
        }
        if (fileToZip.isDirectory) {
            // A directory entry needs a trailing slash, so "photos" is written as "photos/", while
            // "photos/" is kept unchanged.
            if (fileName.endsWith("/")) {
                zipOut.putNextEntry(ZipEntry(fileName))
                zipOut.closeEntry()
            } else {
                zipOut.putNextEntry(ZipEntry("$fileName/"))
                zipOut.closeEntry()
            }
            // listFiles returns null on an I/O error, so the directory entry is still written but
            // gets no children.
            val children = fileToZip.listFiles() ?: arrayOf()
            for (childFile in children) {
                zipFile(childFile, "$fileName/${childFile.name}", zipOut)
            }
            return
        }
        val fis = SentryFileInputStream.Factory.create(FileInputStream(fileToZip), fileToZip)

        fis.use {
            val zipEntry = ZipEntry(fileName)
            zipOut.putNextEntry(zipEntry)

            val bytes = ByteArray(1024)
            var length: Int
            // read returns -1 at end of file, and the also block stores each chunk size in length
            // before it is written.
            while (fis.read(bytes).also { length = it } >= 0) {
                zipOut.write(bytes, 0, length)
            }
        }
    }

    /**
     * Returns the absolute path of the extraction folder, or null when the URI cannot be opened or
     * any step throws.
     */
    fun unzip(
        context: Context,
        zipUri: Uri,
        unzipPath: String? = null,
        unzipFolderName: String? = null,
    ): String? {
        try {
            context.contentResolver.openInputStream(zipUri)?.use {
                val zis = ZipInputStream(it)
                // The folder name is unzipFolderName if given, otherwise the URI's file name,
                // otherwise "tempUnzipped".
                val out = FileHelper.createFolder(
                    unzipPath ?: defaultPath(context),
                    unzipFolderName ?: FileHelper.getURIFileName(zipUri, context)
                        ?: "tempUnzipped"
                ).absolutePath
                Timber.tag(TAG).d("destination path = $out")

                while (true) {
                    // nextEntry returns null after the last entry, which ends the loop.
                    val zipEntry = zis.nextEntry ?: break
                    Timber.tag(TAG)
                        .d("Entry = ${zipEntry.name}; is directory = ${zipEntry.isDirectory}")
                    if (zipEntry.isDirectory) {
                        continue
                    }
                    // Entries are flattened: only the last path segment is kept
                    val fileName = zipEntry.name?.split(File.separator)?.lastOrNull()
                    Timber.tag(TAG).d("out = $out${File.separator}$fileName")
                    val fileStream =
                        SentryFileOutputStream.Factory.create(
                            FileOutputStream("$out${File.separator}$fileName"),
                            "$out${File.separator}$fileName"
                        )
                    fileStream.use {
                        var bytesIn: Int
                        val readBuffer = ByteArray(1024)
                        while (zis.read(readBuffer).also { bytesIn = it } != -1) {
                            fileStream.write(readBuffer, 0, bytesIn)
                        }
                    }
                    zis.closeEntry()
                }
                zis.close()
                return out
            }
        } catch (ex: Exception) {
            Timber.tag(TAG).e("Error at unzip: ${ex.message}")
        }
        // Reached when openInputStream returns null or an exception was caught and logged.
        return null
    }
}
