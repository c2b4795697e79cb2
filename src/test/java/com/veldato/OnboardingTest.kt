/*
 * Robolectric tests that drive onboarding and its follow-ups through AppDriver, screen by screen,
 * the way a user would. The first test creates an account and restores it from its words. The
 * second unlocks the account and wipes it. The third changes the device password and then removes
 * it. The helpers type into fields, click, and then move to whatever activity AppDriver reports as
 * current. createAccount walks every screen from Welcome to Main and returns the seed words, so
 * the three tests can start from a created account. Each test starts and ends with
 * AppDriver.reset(), so state from one test does not reach the next.
 */
package com.veldato

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.veldato.crypto.KeyManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.veldato.R

@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    @Before
    fun setUp() {
        // Resets AppDriver first so that no activity or account state from an earlier test reaches
        // this one; the onion network is then isolated for the whole test.
        AppDriver.reset()
        AppDriver.isolateOnionNetwork()
    }

    @After
    fun tearDown() = AppDriver.reset()

    /**
     * Sets the text directly, with no key events, so any text watcher on the field runs once with
     * the whole string.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Clicks the view, lets queued work run, and returns the activity AppDriver follows to. The
     * tests compare the result with === against the same screen to prove that a click did not
     * navigate.
     */
    private fun Activity.click(id: Int): Activity {
        findViewById<TextView>(id).performClick()
        AppDriver.idle()
        return AppDriver.follow(this)
    }

    /**
     * The most recent dialog that Robolectric has recorded; the flows below read from it right
     * after the step that opens a dialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog()

    /** Welcome -> create account -> account created -> seed backup -> main; returns the 12 words. */
    private fun createAccount(password: String): Pair<Activity, String> {
        // Welcome is the first screen while no account exists, so clicking its create button
        // should lead to CreateAccountActivity.
        var screen = AppDriver.launch().click(R.id.createAccountButton)
        assertTrue(screen is CreateAccountActivity)
        screen.type(R.id.usernameInput, "alice")
        screen.type(R.id.passwordInput, password)
        // Show password shows both fields in plain text, and the button then offers to hide them.
        screen.findViewById<TextView>(R.id.showPasswordButton).performClick()
        // A field shows its text in plain form when its transformation method is
        // HideReturnsTransformationMethod, so both fields must report true after a single tap.
        val plain = listOf(R.id.passwordInput, R.id.confirmPasswordInput).map { screen.findViewById<TextView>(it).transformationMethod is android.text.method.HideReturnsTransformationMethod }
        assertEquals(listOf(true, true) to "Hide password", plain to screen.findViewById<TextView>(R.id.showPasswordButton).text.toString())
        // Appending "x" makes the confirmation differ from the password by exactly one character,
        // which is enough to show the mismatch indicator.
        screen.type(R.id.confirmPasswordInput, password + "x")
        assertEquals(screen.getString(R.string.passwords_do_not_match), screen.findViewById<TextView>(R.id.passwordMatchIndicator).text.toString())
        // With a mismatch the create button stays on the same screen, shows a toast, and creates
        // no keys; isInitialized() stays false.
        assertTrue(screen.click(R.id.createAccountButton) === screen)
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast())
        assertFalse(KeyManager.getInstance(screen).isInitialized())

        screen.type(R.id.confirmPasswordInput, password)
        screen.click(R.id.createAccountButton)
        // The next step needs this dialog's checkbox ticked before its confirm button can carry
        // on.
        val reused = latestDialog()
        reused.findViewById<CheckBox>(R.id.confirmCheckbox).isChecked = true
        reused.findViewById<Button>(R.id.confirmButton).performClick()
        // AppDriver.awaitNext is used here because the move to AccountCreatedActivity only happens
        // after the dialog is confirmed, not directly from a click.
        screen = AppDriver.awaitNext(screen)
        assertTrue(screen is AccountCreatedActivity)
        // The messaging onion created for the account must appear among the texts shown on the
        // screen.
        assertTrue(AppDriver.texts(screen).contains(KeyManager.getInstance(screen).getMessagingOnion()))
        backIsRefused(screen, "Please write down your keys and tap the button")

        screen.findViewById<CheckBox>(R.id.savedKeysCheckbox).isChecked = true
        screen.findViewById<Button>(R.id.continueButton).performClick()
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        screen = AppDriver.follow(screen)
        assertTrue(screen is BackupSeedPhraseActivity)
        // Each line has the form "N. word", so the text after ". " is the word itself; for
        // example, "3. apple" gives "apple".
        val words = screen.findViewById<TextView>(R.id.seedPhraseText).text.lines().map { it.substringAfter(". ") }
        assertEquals(12, words.size)
        backIsRefused(screen, "Please write down your seed phrase before continuing")
        // Done leads to the main screen; the words are joined with single spaces, the form in
        // which the restore test splits them again.
        return screen.click(R.id.doneButton) to words.joinToString(" ")
    }

    /** Back leaves neither screen of the new keys; a toast says why. */
    private fun backIsRefused(screen: Activity, why: String) {
        (screen as androidx.activity.ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // Back does not leave the screen; the toast text explains why, and the activity keeps
        // running.
        assertEquals(why, ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun createRefusesMismatchThenLandsOnMainAndRestoreGivesTheSameOnion() {
        val (main, words) = createAccount("correct horse 1")
        assertTrue(main is MainActivity)
        val keyManager = KeyManager.getInstance(main)
        val onion = keyManager.getMessagingOnion()
        assertEquals("alice", keyManager.getUsername())
        assertNotNull(onion)

        // Reset and wipe together leave no account behind, so the launch that follows shows
        // Welcome instead of Lock.
        AppDriver.reset()
        com.veldato.utils.SecureWipe.wipeAllData(main)
        var screen = AppDriver.launch()
        assertTrue(screen is WelcomeActivity)
        val restoreLink = screen.findViewById<TextView>(R.id.restoreAccountText)
        (restoreLink.text as android.text.Spanned).getSpans(0, restoreLink.text.length, onboarding.LinkSpan::class.java).single().onClick(restoreLink)
        screen = AppDriver.follow(screen)
        val fields = screen.findViewById<LinearLayout>(R.id.seedWordsContainer)
        // Words go into the container's children by index, so child i must be the EditText for
        // word i+1.
        words.split(" ").forEachIndexed { i, w -> (fields.getChildAt(i) as EditText).setText(w) }
        // The password deliberately differs from the one used at creation; the same onion must
        // come back from the seed words alone.
        screen.type(R.id.passwordInput, "another pass 2")
        screen.findViewById<Button>(R.id.restoreButton).performClick()
        screen = AppDriver.awaitNext(screen)
        assertTrue(screen is MainActivity)
        assertEquals(onion, KeyManager.getInstance(screen).getMessagingOnion())
    }

    @Test
    fun unlockRefusesAWrongPasswordAndWipeReturnsToWelcome() {
        val password = "correct horse 1"
        createAccount(password)
        AppDriver.reset()
        var screen = AppDriver.launch()
        // Once an account exists, a fresh launch opens LockActivity instead of Welcome.
        assertTrue(screen is LockActivity)
        screen.type(R.id.passwordInput, "wrong password")
        // A wrong password keeps the user on LockActivity and shows the error text in place.
        assertTrue(screen.click(R.id.unlockButton) === screen)
        assertEquals("Wrong password", screen.findViewById<TextView>(R.id.errorText).text.toString())
        screen.type(R.id.passwordInput, password)
        screen = screen.click(R.id.unlockButton)
        assertTrue(screen is MainActivity)

        // fromSettings returns a pair, and the opened screen is its first element.
        screen = AppDriver.fromSettings(screen, R.id.wipeAccountRow).first
        screen.click(R.id.wipeButton)
        (latestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        // After the first confirmation, a second dialog asks for the password before the wipe goes
        // ahead.
        val confirm = latestDialog()
        confirm.findViewById<EditText>(R.id.passwordInput).setText(password)
        confirm.findViewById<Button>(R.id.confirmButton).performClick()
        assertTrue(AppDriver.awaitNext(screen) is WelcomeActivity)
        // After the wipe no keys remain, and a fresh launch starts at Welcome again.
        assertFalse(KeyManager.getInstance(screen).isInitialized())
        AppDriver.reset()
        assertTrue(AppDriver.launch() is WelcomeActivity)
    }

    @Test
    fun theDevicePasswordChangesOnlyUnderTheCurrentOneAndOnceRemovedTheAppOpensWithoutAsking() {
        val password = "correct horse 1"
        var screen = createAccount(password).first
        // Opens Settings, then the security mode screen, then the device-password screen, and
        // returns the device-password screen.
        fun devicePassword(from: Activity) = AppDriver.fromSettings(from, R.id.securityModeRow).first.click(R.id.devicePasswordRow)
        val change = devicePassword(screen)
        change.type(R.id.currentPasswordInput, "not it at all")
        change.type(R.id.newPasswordInput, "brand new 22")
        change.type(R.id.confirmPasswordInput, "brand new 22")
        change.click(R.id.changePasswordButton)
        // waitFor polls for the condition because the change is checked off the main thread; a
        // wrong current password only produces a toast.
        assertTrue(AppDriver.waitFor { ShadowToast.getTextOfLatestToast() == "Failed to change password: Current password is incorrect" })
        change.type(R.id.currentPasswordInput, password)
        change.click(R.id.changePasswordButton)
        // A correct current password changes it, and the screen then closes itself.
        assertTrue(AppDriver.waitFor { change.isFinishing })

        AppDriver.reset()
        screen = AppDriver.launch()
        screen.type(R.id.passwordInput, password)
        // After the change the old password is refused at the lock screen, and only the new one
        // unlocks.
        assertTrue(screen.click(R.id.unlockButton) === screen)
        screen.type(R.id.passwordInput, "brand new 22")
        screen = screen.click(R.id.unlockButton)
        assertTrue(screen is MainActivity)

        val remove = devicePassword(screen)
        remove.type(R.id.currentPasswordInput, "brand new 22")
        remove.click(R.id.removePasswordButton)
        // A password that has been removed lets the next launch go straight to MainActivity.
        assertTrue(AppDriver.waitFor { remove.isFinishing })
        AppDriver.reset()
        val main = AppDriver.launch()
        assertTrue(main is MainActivity)
        // Nor does the auto-lock ask when the app comes back: there is no password to ask for.
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // Resume, stop and start stand in for leaving the app and coming back, which is the point
        // at which auto-lock would act.
        android.app.Instrumentation().apply { callActivityOnResume(main); callActivityOnStop(main); callActivityOnStart(main) }
        // No activity was started, so no lock screen was asked for.
        assertEquals(null, org.robolectric.Shadows.shadowOf(app).nextStartedActivity)
    }
}
