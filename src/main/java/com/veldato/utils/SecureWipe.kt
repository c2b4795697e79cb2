package com.veldato.utils

import android.content.Context
import android.util.Log
import com.veldato.crypto.KeyManager
import java.io.File
import java.io.RandomAccessFile
import java.security.SecureRandom

/** Erasing data so it cannot be read back: files are overwritten before they are deleted. */
object SecureWipe {
    /** Overwrites the file with random bytes, then deletes it; true when it is gone. */
    @JvmStatic
    fun secureDeleteFile(file: File): Boolean {
        if (!file.exists()) return true
        try {
            if (file.isDirectory) {
                file.listFiles()?.forEach { secureDeleteFile(it) }
            } else if (file.isFile) {
                RandomAccessFile(file, "rws").use { raf ->
                    val buffer = ByteArray(8192)
                    val random = SecureRandom()
                    var left = raf.length()
                    raf.seek(0)
                    while (left > 0) {
                        random.nextBytes(buffer)
                        val n = minOf(left, buffer.size.toLong()).toInt()
                        raf.write(buffer, 0, n)
                        left -= n
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("SecureWipe", "Overwrite failed for ${file.name}", e)
        }
        return file.deleteRecursively()
    }

    /** Erases the account: databases, files, preferences and the keys held in memory. */
    @JvmStatic
    fun wipeAllData(context: Context) {
        val app = context.applicationContext
        runCatching { com.veldato.database.VeldaToDatabase.getInstance(app).close() }
        val dataDir = app.filesDir.parentFile
        for (name in listOf("databases", "files", "cache", "no_backup")) {
            File(dataDir, name).listFiles()?.forEach { secureDeleteFile(it) }
        }
        File(dataDir, "shared_prefs").listFiles()?.forEach { prefs ->
            app.getSharedPreferences(prefs.nameWithoutExtension, Context.MODE_PRIVATE).edit().clear().commit()
            secureDeleteFile(prefs)
        }
        KeyManager.instance = null
        com.veldato.database.VeldaToDatabase.forget()
    }
}
