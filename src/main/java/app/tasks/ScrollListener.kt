/*
 * One listener class serves several targets, chosen by kind. Each branch casts target to the type
 * it expects, so a kind paired with the wrong target throws ClassCastException. A kind with no
 * branch in a callback does nothing there. Kinds 1 and 4 react to scroll deltas and kinds 0, 2 and
 * 3 to scroll-state changes.
 */
package app.tasks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldato.ChatActivity
import com.veldato.MainActivity
import com.veldato.adapters.ChatAdapter
import com.veldato.adapters.GroupAdapter
import org.veldato.R

internal class ScrollListener(private val kind: Int, private val target: Any) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        when (kind) {
            1 -> {
                val act = target as MainActivity
                // Fires only when the list is already at its top and the upward pull exceeds 10
                // pixels, so small jitters are ignored.
                if (!recyclerView.canScrollVertically(-1) && dy < -10) {
                    val banner = act.findViewById<TextView>(R.id.torStatusBanner)
                    // A null or hidden banner both lead to showing it, which avoids re-showing one
                    // that is already visible.
                    if (banner == null || banner.visibility != View.VISIBLE) {
                        act.showTorStatusBanner()
                    }
                }
            }
            4 -> {
                val ctrl = target as androidx.recyclerview.widget.b0_2
                val offsetX = recyclerView.computeHorizontalScrollOffset()
                val offsetY = recyclerView.computeVerticalScrollOffset()
                val minRange = ctrl.a
                val rangeY = ctrl.s.computeVerticalScrollRange()
                val rY = ctrl.r
                // t and u become true only when the content range exceeds r (or q) and that value
                // is at least a.
                ctrl.t = rangeY - rY > 0 && rY >= minRange
                val rangeX = ctrl.s.computeHorizontalScrollRange()
                val rX = ctrl.q
                ctrl.u = rangeX - rX > 0 && rX >= minRange
                val va = ctrl.t; val vb = ctrl.u
                // With both flags false, f(0) is called only if v is not already 0.
                if (!va && !vb) {
                    if (ctrl.v != 0) ctrl.f(0)
                } else {
                    if (ctrl.t) {
                        // Worked example: offsetY 100, rY 500 and rangeY 2000 give l = (100 + 250)
                        // * 500 / 2000 = 87.5, truncated to 87.
                        ctrl.l = ((offsetY + rY / 2.0f) * rY / rangeY).toInt()
                        // With the same numbers, k = min(500, 250000 / 2000) = 125, using integer
                        // division. The min caps k at rY.
                        ctrl.k = minOf(rY, rY * rY / rangeY)
                    }
                    if (vb) {
                        ctrl.o = ((offsetX + rX / 2.0f) * rX / rangeX).toInt()
                        ctrl.n = minOf(rX, rX * rX / rangeX)
                    }
                    val state = ctrl.v
                    // f(1) is called only from states 0 or 1, so any other value of v is left
                    // unchanged.
                    if (state == 0 || state == 1) ctrl.f(1)
                }
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        when (kind) {
            0 -> {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    val adapter = (target as ChatActivity).messageAdapter
                    adapter.resetSwipeState()
                }
            }
            // The flag stays true through both dragging and settling, and clears only at idle.
            2 -> (target as ChatAdapter).setListIsScrolling(newState != RecyclerView.SCROLL_STATE_IDLE)
            3 -> (target as GroupAdapter).setListIsScrolling(newState != RecyclerView.SCROLL_STATE_IDLE)
        }
    }
}
