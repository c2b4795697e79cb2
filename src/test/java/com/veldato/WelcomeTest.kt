/*
 * Launches the app through AppDriver and checks that the welcome screen with "Create account"
 * opens. It then clicks the restore link and checks which activity is started.
 */
package com.veldato

import android.text.Spanned
import android.widget.TextView
import onboarding.LinkSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.veldato.R

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @Test
    fun launcherOpensWelcomeScreenWhoseLinkOpensRestore() {
        val screen = AppDriver.launch()
        assertTrue(screen is WelcomeActivity)
        assertTrue(AppDriver.texts(screen).contains("Create account"))

        val restore = screen.findViewById<TextView>(R.id.restoreAccountText)
        // single() fails if the restore text holds no LinkSpan or more than one. The started
        // activity is read back from Robolectric's record of the application's starts.
        val span = (restore.text as Spanned).getSpans(0, restore.text.length, LinkSpan::class.java).single()
        span.onClick(restore)
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(RestoreAccountActivity::class.java.name, next.component!!.className)
    }
}
