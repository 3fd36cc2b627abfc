/*
 * getPath tries the cheap answers first: the file scheme, then provider-specific lookups of the
 * _data column, then a plain content lookup. Whatever is left, including paths that cannot be
 * read, ends in copyToCache. An empty string means no path could be produced.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File

/**
 * Turns a picked content Uri into a file path: documents, media and downloads are resolved to the
 * stored file; a provider without a file path has its stream copied into the cache folder.
 */
object ContentUriUtil {
    fun getPath(context: Context, uri: Uri?): String {
        if (uri == null) return ""
        if ("file".equals(uri.scheme, true)) return uri.path ?: ""
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // Example: "primary:DCIM/a.jpg" splits into the volume "primary" and the path
            // "DCIM/a.jpg" under external storage.
            val parts = docId.split(":")
            when (uri.authority) {
                "com.android.externalstorage.documents" -> if ("primary".equals(parts[0], true) && parts.size > 1) {
                    @Suppress("DEPRECATION")
                    return File(Environment.getExternalStorageDirectory(), parts[1]).path
                }
                "com.android.providers.downloads.documents" -> {
                    // "raw:" ids already hold the absolute path after the prefix.
                    if (docId.startsWith("raw:")) return docId.substring(4)
                    // Numeric ids are looked up in the public downloads; any other id falls
                    // through to the copy.
                    docId.toLongOrNull()?.let { id ->
                        dataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id), null, null)
                                ?.let { return it }
                    }
                }
                "com.android.providers.media.documents" -> {
                    // Example: "image:42" queries the images table for _id 42; any other kind goes
                    // to the copy.
                    val table = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    if (table != null && parts.size > 1) {
                        dataColumn(context, table, "_id=?", arrayOf(parts[1]))?.let { return it }
                    }
                }
            }
        } else if ("content".equals(uri.scheme, true)) {
            dataColumn(context, uri, null, null)?.let { return it }
        }
        return copyToCache(context, uri)
    }

    /**
     * Returns a path only when the column exists, a row is found and the file can be read. Any
     * failure, such as a refused query, gives null so that getPath moves on.
     */
    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = try {
        context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)?.use { c ->
            val i = c.getColumnIndex("_data")
            if (i >= 0 && c.moveToFirst()) c.getString(i)?.takeIf { File(it).canRead() } else null
        }
    } catch (e: Exception) {
        null
    }

    private fun copyToCache(context: Context, uri: Uri): String {
        // The name comes from the display name, else from the Uri's last segment, else "picked".
        // Only the part after the last '/' is kept, so the file stays inside cacheDir.
        val name = (try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                    ?.use { c -> if (c.moveToFirst()) c.getString(0) else null }
        } catch (e: Exception) {
            null
        } ?: uri.lastPathSegment ?: "picked").substringAfterLast('/')
        // The time prefix keeps apart copies that have the same display name.
        val out = File(context.cacheDir, "picked_" + System.currentTimeMillis() + "_" + name)
        return try {
            context.contentResolver.openInputStream(uri)?.use { input -> out.outputStream().use { input.copyTo(it) } }
            out.path
        } catch (e: Exception) {
            ""
        }
    }
}
