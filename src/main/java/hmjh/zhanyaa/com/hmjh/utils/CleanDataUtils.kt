/*
 * Reports and clears the app's cache folders: sizes are summed recursively over both folders, and
 * clearing deletes their contents but keeps the folders themselves.
 */
package hmjh.zhanyaa.com.hmjh.utils

import android.content.Context
import java.io.File
import java.util.Locale

/**
 * Size and clearing of the app's caches (internal and external cache folders).
 */
object CleanDataUtils {
    fun getTotalCacheSize(context: Context): String =
            formatSize(cacheDirs(context).sumOf { sizeOf(it) })

    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    /**
     * externalCacheDir is null when external storage is unavailable, and listOfNotNull drops it.
     */
    private fun cacheDirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun sizeOf(file: File): Long =
            if (file.isDirectory) file.listFiles()?.sumOf { sizeOf(it) } ?: 0L else file.length()

    private fun formatSize(bytes: Long): String {
        val kb = bytes / 1024.0
        return when {
            // Example: 1536 bytes is 1.5 KB, shown as "1.50KB"; anything under 1024 bytes shows
            // "0K".
            kb < 1 -> "0K"
            kb < 1024 -> String.format(Locale.US, "%.2fKB", kb)
            kb < 1024 * 1024 -> String.format(Locale.US, "%.2fMB", kb / 1024)
            else -> String.format(Locale.US, "%.2fGB", kb / 1024 / 1024)
        }
    }
}
