/*
 * Wraps java.io.File and Kotlin file extensions in path-based helpers that report failure through
 * their return value instead of throwing. Caught exceptions have their stack trace printed and
 * become false or null, and move is built from copyRecursively followed by delete.
 */
package org.telreria.core.commons.utils

import java.io.File

object FileUtils {

    fun copyFile(sourcePath: String, destPath: String, overwrite: Boolean = true): Boolean {
        val source = File(sourcePath)
        val dest = File(destPath)
        if (!source.exists() || !source.isFile) return false

        return try {
            source.copyTo(dest, overwrite)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun copyDirectory(sourcePath: String, destPath: String, overwrite: Boolean = true): Boolean {
        val source = File(sourcePath)
        val dest = File(destPath)
        if (!source.exists() || !source.isDirectory) return false

        return try {
            source.copyRecursively(dest, overwrite)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun delete(path: String): Boolean {
        val fileOrDir = File(path)
        // A missing path counts as already deleted, so calling this twice returns true both times.
        if (!fileOrDir.exists()) return true

        return try {
            if (fileOrDir.isDirectory) {
                // Returns false if any entry could not be removed, though other entries may
                // already be gone.
                fileOrDir.deleteRecursively()
            } else {
                fileOrDir.delete()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun move(sourcePath: String, destPath: String, overwrite: Boolean = true): Boolean {
        val source = File(sourcePath)
        val dest = File(destPath)

        if (!source.exists()) return false

        return try {
            // Copies instead of renaming, so it handles files and directories alike; with
            // overwrite false and an existing destination, the copy throws and the source is kept.
            source.copyRecursively(dest, overwrite)
            delete(sourcePath)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun readFileText(path: String): String? {
        val file = File(path)
        if (!file.exists() || !file.isFile) return null

        return try {
            file.readText()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    fun writeFileText(path: String, content: String): Boolean {
        val file = File(path)
        return try {
            // Creates missing parent directories first; a bare file name has no parent, so the
            // safe call skips this step.
            file.parentFile?.mkdirs()
            file.writeText(content)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
