/*
 * Runs one UI action chosen by kind, casting target to the type that action needs, so a kind
 * paired with the wrong target throws ClassCastException. Some kinds reschedule this same
 * instance: the recording timer every second, the waveform every 50 ms and the scroll step on each
 * animation frame. Each of these keeps running until its own stop condition is met. The other
 * kinds do a single step, such as rebuilding a menu, resetting a dialog or setting a pager idle.
 */
package app.tasks

import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.animation.AnimationUtils
import androidx.appcompat.widget.Toolbar
import androidx.biometric.FingerprintDialogFragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.textfield.TextInputLayout
import com.veldato.ChatActivity
import com.veldato.ui.WaveformView
import java.util.concurrent.ThreadPoolExecutor
import java.util.logging.Level
import kotlin.math.PI
import kotlin.math.sin
import org.veldato.R

/** Runnable whose action is chosen by [kind]; [target] is the object it acts on. */
class UiRunnable(val kind: Int, val target: Any) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val a = target as ChatActivity
                val d = a.voiceRecorder.currentDuration
                a.recordingTimer.text = String.format("%d:%02d", d / 60, d % 60)
                // Duration is in whole seconds, so 125 shows as 2:05, and the repost keeps the
                // timer ticking once a second.
                a.recordingHandler?.postDelayed(this, 1000)
            }
            1 -> {
                val q = target as db.d_2
                while (true) {
                    // Takes the next item while holding q's lock and returns once it gets null,
                    // which ends this loop.
                    val t = synchronized(q) { q.c() } ?: return
                    val th = t.c!!
                    val log = db.d_2.i.isLoggable(Level.FINE)
                    val timeNs = if (log) System.nanoTime().also { r5.d_2.c(t, th, "starting") } else -1L
                    try {
                        db.d_2.a(q, t)
                    } catch (e: Throwable) {
                        try {
                            (q.a.a_3 as ThreadPoolExecutor).execute(this)
                            throw e
                        } finally {
                            if (log) r5.d_2.c(t, th, "failed a run in ${r5.d_2.H(System.nanoTime() - timeNs)}")
                        }
                    }
                    if (log) r5.d_2.c(t, th, "finished run in ${r5.d_2.H(System.nanoTime() - timeNs)}")
                }
            }
            2 -> {
                val c = target as g.k0_2
                val cb = c.b
                val menu = c.q()
                val pb = menu as? l.m_2
                pb?.w()
                try {
                    menu.clear()
                    // If either callback returns false the menu is cleared again and left empty,
                    // and the finally makes pb?.v() run even when a callback throws.
                    if (!cb.onCreatePanelMenu(0, menu) || !cb.onPreparePanel(0, null, menu)) menu.clear()
                } finally { pb?.v() }
            }
            3 -> {
                val now = System.currentTimeMillis()
                val v = target as WaveformView
                val n = v.amplitudes
                if (now - v.lastFrameTime > 200) v.phase = 0f
                v.smoothing = androidx.recyclerview.widget.u0_2.e(v.phase, v.smoothing, 0.3f, v.smoothing)
                if (v.smoothing > 0.01f) {
                    v.targetLevel += 0.15f * v.smoothing
                    // The offset grows by 0.15 times smoothing and wraps once it passes 2π.
                    if (v.targetLevel > 2f * PI) v.targetLevel -= 2f * PI.toFloat()
                }
                for (i in n.indices) {
                    if (v.smoothing > 0.01f) {
                        // With smoothing 1 and offset 0, point 0 gets 0.2. Once smoothing is 0.01
                        // or less, values decay by 0.8 per frame: 1.0, then 0.8, then 0.64.
                        n[i] = (0.2f + 0.5f * sin(2.0 * PI * (i.toFloat() / v.pointCount) + v.targetLevel).toFloat()) * v.smoothing
                    } else n[i] = n[i] * 0.8f
                }
                v.invalidate()
                v.postDelayed(this, 50)
            }
            4 -> {
                val t = target as h3.d_2
                val cur = t.c
                val e = t.a
                // While t.M is false this returns without reposting, which ends the loop.
                if (!t.M) return
                if (t.K) {
                    t.K = false
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    e.e = now; e.g = -1; e.f = now; e.h = 0.5f
                }
                if ((e.g > 0 && AnimationUtils.currentAnimationTimeMillis() > e.g + e.i) || !t.e()) {
                    t.M = false; return
                }
                if (t.L) {
                    t.L = false
                    val now = SystemClock.uptimeMillis()
                    // Action 3 is MotionEvent.ACTION_CANCEL, sent once so the view drops any touch
                    // in progress.
                    val ev = MotionEvent.obtain(now, now, 3, 0.0f, 0.0f, 0)
                    cur.onTouchEvent(ev); ev.recycle()
                }
                if (e.f != 0L) {
                    val now = AnimationUtils.currentAnimationTimeMillis()
                    val scale = e.a(now)
                    // The factor -4s²+4s is 0 at s 0 and 1 and peaks at 1 when s is 0.5, so with
                    // e.d of 2 and 16 ms elapsed the list scrolls 32 pixels.
                    val s = (now - e.f) * (-4f * scale * scale + 4f * scale) * e.d
                    e.f = now
                    t.Q.scrollListBy(s.toInt())
                    val v = d3.t0_2.a
                    cur.postOnAnimation(this)
                } else {
                    com.sun.jna.c_2.o("Cannot compute scroll delta before calling start()")
                }
            }
            5 -> (target as l3.e_2).m(0)
            6 -> { val a = target as m.o1; a.H = null; a.drawableStateChanged() }
            7 -> (target as Toolbar).v()
            8 -> {
                val s = target as n1.s
                s.removeCallbacks(this)
                val ev = s.c1
                if (ev != null) {
                    val isStylus = ev.getToolType(0) == 3
                    val action = ev.actionMasked
                    // For tool type 3 (TOOL_TYPE_MOUSE), ACTION_HOVER_EXIT or ACTION_UP skips the
                    // call, otherwise only ACTION_UP does. Hover move and enter pass 7, and every
                    // other action passes 2.
                    if (!if (isStylus) action == 10 || action == 1 else action == 1) {
                        s.E(ev, if (action != 7 && action != 9) 2 else 7, s.d1, false)
                    }
                }
            }
            9 -> {
                val f = target as FingerprintDialogFragment
                val ctx = f.context
                // Without a context the string resource cannot be loaded, so the reset is skipped
                // with a warning.
                if (ctx == null) Log.w("FingerprintFragment", "Not resetting the dialog. Context is null.")
                else {
                    f.T.d(1)
                    f.T.c(ctx.getString(R.string.fingerprint_dialog_touch_sensor))
                }
            }
            10 -> {
                val l = target as TextInputLayout
                val iv = l.c.y
                iv.performClick()
                iv.jumpDrawablesToCurrentState()
            }
            else -> (target as ViewPager).setScrollState(0)
        }
    }
}
