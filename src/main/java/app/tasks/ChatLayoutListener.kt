/*
 * Passes each layout change from a view to one of three static handlers on ChatActivity, chosen by
 * mode. The anchor view, the activity, the RecyclerView, the companion view and the shared scroll
 * IntRef are all given at construction. They are passed through unchanged, along with the new and
 * old bounds.
 */
package app.tasks

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.veldato.ChatActivity
import kotlin.jvm.internal.Ref

class ChatLayoutListener(val anchorView: View, val activity: ChatActivity, val recyclerView: RecyclerView, val companionView: View, val scrollRef: Ref.IntRef, val mode: Int) : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        // mode is fixed when the listener is built. A value of 0 or 1 selects a specific handler,
        // and every other value, including negatives, falls through to the container handler.
        when (mode) {
            0 -> ChatActivity.onAnchorLayoutChange(anchorView, activity, recyclerView, companionView, scrollRef, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
            1 -> ChatActivity.onListLayoutChange(anchorView, activity, recyclerView, companionView, scrollRef, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
            else -> ChatActivity.onContainerLayoutChange(anchorView, activity, recyclerView, companionView, scrollRef, v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom)
        }
    }
}
