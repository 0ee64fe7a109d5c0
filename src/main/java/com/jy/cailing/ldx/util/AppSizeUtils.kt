/*
 * Static helpers reached through the companion object. Cache size and cache clearing both walk the
 * internal cache directory and the external one, which may be null. isUpdata compares version
 * strings.
 */
package com.jy.cailing.ldx.util

import android.content.Context

import java.io.File
import java.util.Locale

class AppSizeUtils {

    companion object {

        /**
         * The size of the internal and external cache folders together, e.g. "0.00B", "12.50KB",
         * "3.20MB".
         */
        fun getCacheSize(context: Context): String {
            val size = folderSize(context.cacheDir) + folderSize(context.externalCacheDir)
            return formatSize(size.toDouble())
        }

        /**
         * Deletes everything inside the internal and external cache folders, keeping the folders.
         */
        fun clearCache(context: Context) {
            deleteContents(context.cacheDir)
            deleteContents(context.externalCacheDir)
        }

        /**
         * True when server is a newer version than current. Dot-separated parts are compared as
         * numbers one by one, a missing part counting as 0: 1.0.9 < 1.0.10, 1.2 == 1.2.0.
         */
        fun isUpdata(current: String?, server: String?): Boolean {
            if (server.isNullOrEmpty()) {
                return false
            }
            val currentParts = (current ?: "").split(".")
            val serverParts = server.split(".")
            // Walks the longer of the two part lists. For current 1.2 and server 1.2.1, it
            // compares 1=1, then 2=2, then 0 < 1, so the result is true.
            for (i in 0 until maxOf(currentParts.size, serverParts.size)) {
                // A part that is not a number, such as "1a", counts as 0, the same as a missing
                // one.
                val c = currentParts.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L
                val s = serverParts.getOrNull(i)?.trim()?.toLongOrNull() ?: 0L
                if (s != c) {
                    return s > c
                }
            }
            return false
        }

        private fun folderSize(file: File?): Long {
            if (file == null || !file.exists()) {
                return 0L
            }
            if (file.isFile) {
                return file.length()
            }
            var size = 0L
            // listFiles returns null when a folder can't be read; that folder then adds 0.
            file.listFiles()?.forEach { size += folderSize(it) }
            return size
        }

        private fun deleteContents(dir: File?) {
            // If deleting one child fails, the rest are still tried.
            dir?.listFiles()?.forEach { it.deleteRecursively() }
        }

        private fun formatSize(size: Double): String {
            val kb = size / 1024
            // Each step divides by 1024 and stops at the first unit above 1. For 1536 bytes, kb is
            // 1.5, which is not under 1, and mb is about 0.0015, which is, so the result is
            // "1.50KB".
            if (kb < 1) {
                // Locale.US keeps the decimal point a dot on every device.
                return String.format(Locale.US, "%.2fB", size)
            }
            val mb = kb / 1024
            if (mb < 1) {
                return String.format(Locale.US, "%.2fKB", kb)
            }
            val gb = mb / 1024
            if (gb < 1) {
                return String.format(Locale.US, "%.2fMB", mb)
            }
            return String.format(Locale.US, "%.2fGB", gb)
        }
    }
}
