package com.veldato

import android.content.Intent
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): starts the app under Robolectric as Android does, prints the texts
 * on the screen and writes a PNG of it. -Dactivity=<class> with -Dextras=key=value,... opens that
 * screen instead of the launcher.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val name = System.getProperty("activity").orEmpty()
        val screen = if (name.isEmpty()) AppDriver.launch() else {
            val intent = Intent().setClassName(RuntimeEnvironment.getApplication(), name)
            System.getProperty("extras").orEmpty().split(',').filter { '=' in it }.forEach {
                intent.putExtra(it.substringBefore('='), it.substringAfter('='))
            }
            AppDriver.open(intent)
        }
        val out = File(System.getProperty("out", "target/start"))
        val texts = listOf("Screen: " + screen.javaClass.name) + AppDriver.texts(screen)
        File(out, "screen.txt").apply { parentFile.mkdirs() }.writeText(texts.joinToString("\n") + "\n")
        AppDriver.writePng(screen, File(out, "screen.png"))
    }
}
