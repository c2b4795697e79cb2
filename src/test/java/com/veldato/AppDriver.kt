package com.veldato

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.veldato.services.TorService
import org.veldato.R
import java.io.File

/** Starts the app as Android does and follows the screens it opens. */
object AppDriver {

    /** The Application is made by Robolectric from the manifest; this opens the launcher. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return open(intent)
    }

    /** Opens the activity an intent names, then each activity it starts in turn. */
    fun open(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        idle()
        return follow(activity)
    }

    /** The screen on top after the activities started so far have opened. */
    fun follow(current: Activity): Activity {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity ?: return current
        return open(next)
    }

    /** Waits until current starts another activity, then follows it. */
    fun awaitNext(current: Activity): Activity {
        waitFor { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
        return follow(current)
    }

    /** Forgets the app's process-wide singletons and stops Tor, as a new process would. */
    fun reset() {
        com.veldato.services.TorService.instance?.onDestroy()
        // A call still running stops with the process: its microphone and speaker are let go.
        com.veldato.voice.VoiceCallManager.instance?.getActiveCall()?.releaseCallResources()
        com.veldato.crypto.RustBridge.shutdownArti()
        com.veldato.crypto.KeyManager.instance = null
        com.veldato.crypto.TorManager.instance = null
        for ((owner, field) in listOf(
            com.veldato.database.VeldaToDatabase::class.java to "INSTANCE", com.veldato.utils.DeviceProtectionGate::class.java to "instance",
            com.veldato.services.CrdtGroupManager::class.java to "instance", com.veldato.services.FriendRequestService::class.java to "instance",
            com.veldato.voice.VoiceCallManager::class.java to "instance",
            // WorkManager keeps the first test's Application; each test's app gets its own.
            androidx.work.impl.WorkManagerImpl::class.java to "sDefaultInstance", androidx.work.impl.WorkManagerImpl::class.java to "sDelegatedInstance",
        )) {
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // A new process has not been given the device password yet.
        BaseActivity::class.java.getDeclaredField("backgroundSince").apply { isAccessible = true }.setLong(null, -1L)
        // AppCompat's list of live activities, which an appearance change recreates, keeps those of earlier tests.
        (androidx.appcompat.app.AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
    }

    /** The app's start, as Android runs it, brings up TorService on a validated network. */
    fun startTorService() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        (app as VeldaToApplication).onCreate()
        var started: Intent? = null
        while (true) {
            val next = shadowOf(app).nextStartedService ?: break
            if (next.component?.className == TorService::class.java.name) started = next
        }
        Robolectric.buildService(TorService::class.java, started!!).create().startCommand(0, 1)
        check(waitFor(15_000) { TorService.getCurrentTorState() == TorService.TorState.RUNNING })
    }

    /** The launcher, unlocked with the device password: Main. */
    fun mainFromStart(): Activity {
        val lock = launch()
        lock.findViewById<EditText>(R.id.passwordInput).setText("pw")
        lock.findViewById<View>(R.id.unlockButton).performClick()
        idle()
        return follow(lock)
    }

    /** Main -> Settings -> the row: the row's screen and Settings. */
    fun fromSettings(main: Activity, row: Int): Pair<Activity, Activity> {
        main.findViewById<View>(R.id.settingsButton).performClick()
        val settings = follow(main)
        settings.findViewById<View>(row).performClick()
        return follow(settings) to settings
    }

    /** Main -> new -> New message -> the one contact, as a user starts a chat. */
    fun chatFromMain(main: Activity = mainFromStart()): Activity {
        main.findViewById<View>(R.id.newButton).performClick()
        tap(org.robolectric.shadows.ShadowDialog.getLatestDialog().window!!.decorView, "New message")
        val compose = awaitNext(main)
        laidOutRows(compose.findViewById(R.id.contactsList), 1)[0].performClick()
        return awaitNext(compose)
    }

    /** The list's rows as laid out on a phone screen, once it shows count rows. */
    fun laidOutRows(list: androidx.recyclerview.widget.RecyclerView, count: Int): List<View> {
        check(waitFor { list.adapter?.itemCount == count })
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /** A fresh onion registry, so no earlier test's services answer. */
    fun isolateOnionNetwork() {
        System.setProperty("veldato.onion.registry", java.nio.file.Files.createTempDirectory("onions").toString())
    }

    /**
     * The first frame poll gives once a WorkManager run delayed by delayMs after start is due: that
     * run waits for the real time to pass and is posted on the main looper, which is then moved on.
     */
    fun awaitDelayedWork(start: Long, delayMs: Long, poll: () -> ByteArray?): ByteArray? {
        var frame: ByteArray? = null
        waitFor(delayMs + 30_000) {
            if (System.currentTimeMillis() - start > delayMs) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(delayMs))
            frame = poll()
            frame != null
        }
        return frame
    }

    /** Runs the main looper until check holds, for up to timeoutMs of real time. */
    fun waitFor(timeoutMs: Long = 10_000, check: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves with real time, so delayed work comes due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (check()) return true
            Thread.sleep(50)
        }
        return check()
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The text on the clipboard. */
    fun copied(): String = RuntimeEnvironment.getApplication().getSystemService(android.content.ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString()

    /** The intent that the last app chooser opened was handed (a share or a mail). */
    fun chosen(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!

    /** The first view under root, depth first, that is a T (a dialog's field or list). */
    inline fun <reified T : View> first(root: View): T? = first(root, T::class.java)

    fun <T : View> first(root: View, type: Class<T>): T? = if (type.isInstance(root)) type.cast(root)
        else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { first(g.getChildAt(it), type) } }

    /** Clicks the view under root that shows label, or, as a touch does, the row around it that takes clicks. */
    fun tap(root: View, label: String) {
        fun find(v: View): View? = if (v is TextView && v.text == label) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        val shown = find(root)!!
        val target = generateSequence(shown) { it.parent as? View }.firstOrNull { it.hasOnClickListeners() } ?: shown
        // A dialog or sheet just shown is laid out on its first frame.
        if (!hasRoom(target)) org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS)
        check(hasRoom(target)) { "$label is not on the screen" }
        target.performClick()
        idle()
    }

    private fun hasRoom(view: View) = view.isShown && view.width > 0 && view.height > 0

    /** Taps view as a finger does: only a view that is shown with room of its own, on the screen or scrolled to, can be touched. */
    fun press(view: View) {
        check(hasRoom(view)) { view.resources.getResourceEntryName(view.id) + " is not on the screen" }
        view.performClick()
        idle()
    }

    /** The texts that can be seen on the screen, top to bottom. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The texts that can be seen under root, top to bottom. */
    fun texts(root: View): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView) {
                val t = if (v is EditText && v.text.isEmpty()) v.hint else v.text
                if (!t.isNullOrBlank()) out.add(t.toString())
            }
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    fun writePng(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
