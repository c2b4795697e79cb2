package com.veldato

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import java.io.File

/** The other phone, played in the same process: its own preferences and files. */
class PeerContext(base: Context, private val name: String) : ContextWrapper(base) {
    override fun getApplicationContext(): Context = this

    override fun getSharedPreferences(prefs: String, mode: Int): SharedPreferences =
        baseContext.getSharedPreferences("${name}_$prefs", mode)

    override fun getFilesDir(): File = File(baseContext.filesDir, name).apply { mkdirs() }
}
