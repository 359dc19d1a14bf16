package com.dorsalix.icarus.core_common.helpers

import android.content.ContentValues
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.util.Locale

/**
 * File and folder helpers shared by media sync, flight logs, missions and the file browsers.
 */
object FileHelper {

    const val EMPTY_FILE_SIZE = 0L

    private val VIDEO_EXTENSIONS = setOf("mp4", "mov", "avi", "mkv", "3gp")
    private val IMAGE_EXTENSIONS = setOf("jpg", "jpeg", "png", "dng", "tif", "tiff", "heic", "webp", "raw")

    fun isVideo(file: File?): Boolean = file?.extension?.lowercase(Locale.US) in VIDEO_EXTENSIONS

    fun isMediaFile(file: File): Boolean =
        file.isFile && (isVideo(file) || file.extension.lowercase(Locale.US) in IMAGE_EXTENSIONS)

    fun isTxt(file: File): Boolean = file.isFile && file.extension.equals("txt", ignoreCase = true)

    fun filterMediaFiles(files: List<File>): List<File> = files.filter { isMediaFile(it) }

    /**
     * The folder at [path], made with its parents if it does not exist yet.
     */
    fun createOrGetMainDirectory(path: String): File = File(path).apply { if (!exists()) mkdirs() }

    fun createFolder(parentPath: String?, name: String): File =
        createOrGetMainDirectory(File(parentPath.orEmpty(), name).path)

    fun getFile(folderPath: String, fileName: String): File = File(folderPath, fileName)

    /**
     * The first file named [fileName] anywhere under [folderPath], or null.
     */
    fun getFileFromFolder(folderPath: String, fileName: String): File? =
        File(folderPath).walkTopDown().firstOrNull { it.isFile && it.name == fileName }

    fun innerFilesList(directory: File): List<File> = directory.listFiles()?.toList() ?: emptyList()

    /**
     * Media files under [directory] at any depth; with [includeDirectories] its folders too. No
     * directory gives an empty list.
     */
    fun innerMediaFilesList(directory: File?, includeDirectories: Boolean = false): List<File> =
        directory?.walkTopDown()
            ?.filter { if (it.isDirectory) includeDirectories else isMediaFile(it) }
            ?.toList()
            .orEmpty()

    @JvmName("innerMediaFilesListOf")
    fun File.innerMediaFilesList(includeDirectories: Boolean = false): List<File> =
        innerMediaFilesList(this, includeDirectories)

    /**
     * The sub-folders of this folder that hold media files at any depth.
     */
    fun File.foldersWithMedia(): List<File> =
        innerFilesList(this).filter { it.isDirectory && innerMediaFilesList(it).isNotEmpty() }

    fun writeDataToFile(file: File, data: String): Boolean = runCatching {
        file.writeText(data)
        true
    }.getOrDefault(false)

    fun fileSizeFormatted(size: Long): String? {
        if (size < 0) return null
        val kb = size / 1024.0
        val mb = kb / 1024.0
        val gb = mb / 1024.0
        return when {
            gb >= 1 -> String.format(Locale.US, "%.2f GB", gb)
            mb >= 1 -> String.format(Locale.US, "%.2f MB", mb)
            kb >= 1 -> String.format(Locale.US, "%.2f KB", kb)
            else -> "$size B"
        }
    }

    fun sizeFormatted(file: File): String = fileSizeFormatted(if (file.exists()) file.length() else EMPTY_FILE_SIZE).orEmpty()

    /**
     * The play length of an audio or video file in ms, 0 when it can't be read.
     */
    fun readDurationMs(file: File): Long = runCatching {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(file.absolutePath)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
        } finally {
            retriever.release()
        }
    }.getOrNull() ?: 0L

    /**
     * The display name of a content or file uri, with its extension.
     */
    fun getFileName(uri: Uri, context: Context): String? {
        if (uri.scheme == "content") {
            runCatching {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
                    if (it.moveToFirst()) return it.getString(0)
                }
            }
        }
        return uri.lastPathSegment?.substringAfterLast('/')
    }

    /**
     * The display name of a uri without its extension.
     */
    fun getURIFileName(uri: Uri, context: Context): String? =
        getFileName(uri, context)?.substringBeforeLast('.')

    /**
     * Copies the uri's content into the cache folder and returns the copy's path, or null.
     */
    fun getPathFromUriByCopyingToCache(fileUri: Uri, context: Context): String? = runCatching {
        val target = File(context.cacheDir, getFileName(fileUri, context)?.substringAfterLast('/') ?: "temp_${System.currentTimeMillis()}")
        context.contentResolver.openInputStream(fileUri)?.use { input ->
            target.outputStream().use { input.copyTo(it) }
        } ?: return null
        target.absolutePath
    }.getOrNull()

    /**
     * Copies [file] to the shared Downloads as [displayName].
     */
    fun saveToPublicExternal(file: File, context: Context, displayName: String): Boolean =
        saveToPublicExternal(
            file, context, displayName,
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Environment.DIRECTORY_DOWNLOADS else "",
            Environment.DIRECTORY_DOWNLOADS + File.separator
        )

    /**
     * Copies [file] to [publicRelativePath] under the external storage root; where the app may not
     * write there, to [fallbackDirectoryRelativePath] (a Documents or Downloads path) through the
     * media store.
     */
    fun saveToPublicExternal(
        file: File,
        context: Context,
        fileName: String,
        publicRelativePath: String,
        fallbackDirectoryRelativePath: String
    ): Boolean {
        if (!file.exists()) return false
        val direct = runCatching {
            @Suppress("DEPRECATION")
            val folder = File(Environment.getExternalStorageDirectory(), publicRelativePath)
            if (publicRelativePath.isEmpty() || !(folder.exists() || folder.mkdirs())) return@runCatching false
            file.copyTo(File(folder, fileName), overwrite = true)
            true
        }.getOrDefault(false)
        if (direct || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return direct
        return runCatching {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.RELATIVE_PATH, fallbackDirectoryRelativePath)
            }
            val collection = if (fallbackDirectoryRelativePath.startsWith(Environment.DIRECTORY_DOWNLOADS)) {
                MediaStore.Downloads.EXTERNAL_CONTENT_URI
            } else {
                MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            }
            val uri = context.contentResolver.insert(collection, values) ?: return@runCatching false
            context.contentResolver.openOutputStream(uri)?.use { out ->
                file.inputStream().use { it.copyTo(out) }
            } ?: return@runCatching false
            true
        }.getOrDefault(false)
    }

    @JvmName("saveToPublicExternalFrom")
    fun saveToPublicExternal(
        sourceFile: File,
        context: Context,
        targetFileName: String,
        publicRelativePath: String,
        fallbackFilesSubfolder: String?
    ): Boolean = saveToPublicExternal(
        sourceFile, context, targetFileName, publicRelativePath,
        fallbackFilesSubfolder ?: (Environment.DIRECTORY_DOCUMENTS + File.separator)
    )
}
