/*
 * Turns a uri string into a local file path, copying the content into the app's external downloads
 * folder when a content uri has no usable file behind it. getFileFromUri chooses by scheme.
 * getFileFromContentUri tries the MediaStore DATA column first and otherwise falls back to
 * getPathFromInputStreamUri, which opens the stream and lets createTemporalFileFrom write it under
 * the display name. isInside keeps that copy from being written outside the folder.
 */
package com.eltalix.yitui.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils

import com.angcyo.dsladapter.L

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * uri转换为文件绝对路径; null when a content uri gives no file
 */
fun Context.getFileFromUri(path: String): String? {
    return when (Uri.parse(path).scheme) {
        ContentResolver.SCHEME_FILE -> {
            path
        }
        ContentResolver.SCHEME_CONTENT -> {
            val uri = Uri.parse(path)
            val file = getFileFromContentUri(uri)
            file?.toString()
        }
        else -> path
    }
}

/**
 * 通过uri获取文件
 */
private fun Context.getFileFromContentUri(contentUri: Uri): File? {
    var file: File? = null
    var filePath: String?
    val projection = arrayOf(
        MediaStore.Images.Media.DATA,
        MediaStore.MediaColumns.DISPLAY_NAME
    )
    // A null cursor leaves file null.
    val cursor = contentResolver.query(contentUri, projection, null, null, null)
    if (cursor != null) {
        cursor.moveToFirst()

        filePath = try {
            cursor.getString(cursor.getColumnIndex(projection[0]))
        } catch (e: Exception) {
            null
        }

        // An empty cursor or a missing name gives null, as for the path above, so the cursor is closed.
        val displayName: String? = try {
            cursor.getString(cursor.getColumnIndex(projection[1]))
        } catch (e: Exception) {
            null
        }
        cursor.close()

        if (!TextUtils.isEmpty(filePath)) {
            file = File(filePath!!)
        }

        // 如果是部分图库返回的Uri，需要读取流写入到app私有目录在做处理
        if (file == null || !file.exists() || file.length() <= 0 || TextUtils.isEmpty(filePath)) {
            filePath = displayName?.let { getPathFromInputStreamUri(this, contentUri, it) }
        }
        // If the copy gives no path either, file keeps the value built from DATA.
        if (!TextUtils.isEmpty(filePath)) {
            file = File(filePath!!)
        }
    }

    return file
}

/**
 * 通过uri读取流
 */
fun getPathFromInputStreamUri(context: Context, uri: Uri, fileName: String): String? {
    var inputStream: InputStream? = null
    var filePath: String? = null

    // A uri without an authority is never opened and gives null.
    if (uri.authority != null) {
        try {
            inputStream = context.contentResolver.openInputStream(uri)
            val file = createTemporalFileFrom(context, inputStream, fileName)
                ?: throw NullPointerException()
            filePath = file.path
        } catch (e: Exception) {
            L.e(e)
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
                L.e(e)
            }
        }
    }
    return filePath
}

/**
 * 读取流写入文件
 */
private fun createTemporalFileFrom(
    context: Context,
    inputStream: InputStream?,
    fileName: String
): File? {
    val file: File
    // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
    val bufferSize = 8 * 1024
    if (inputStream != null) {
        val buffers = ByteArray(bufferSize)
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        file = File(dir, fileName)
        // Example: "a.apk" resolves directly under dir and passes, while "../a.apk" resolves
        // beside dir and returns null before anything is written. A null dir falls back to
        // File("") as the base.
        if (!file.isInside(dir ?: File(""))) {
            return null
        }
        if (file.exists()) {
            file.delete()
        }
        // A name with a subfolder that doesn't exist makes this throw, and
        // getPathFromInputStreamUri's catch receives the exception.
        val outputStream = FileOutputStream(file)
        var read = 0
        try {
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
            outputStream.flush()
        } finally {
            try {
                // Read and write errors still propagate to the caller, after the stream is closed.
                outputStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    } else {
        return null
    }
    return file
}

private fun File.isInside(base: File): Boolean {
    val root = base.canonicalFile
    // Comparison starts from the parent, so base itself does not count as inside base; canonical
    // paths resolve ".." and symlinks first.
    var parent = canonicalFile.parentFile
    while (parent != null) {
        if (parent == root) {
            return true
        }
        parent = parent.parentFile
    }
    return false
}
