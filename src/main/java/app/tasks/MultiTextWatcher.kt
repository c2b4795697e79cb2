/*
 * Each instance reacts to text changes for one screen or search widget, with kind choosing which
 * callback does the work. Kinds 0 and 2–5 act in afterTextChanged, while kind 1, kind 6 and the
 * fallback act in onTextChanged. The target is typed as KeyEvent.Callback so that activities and
 * views can share one field, and each branch casts it to its concrete type.
 */
package app.tasks

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import com.google.android.material.search.SearchView
import com.veldato.AddGroupMembersActivity
import com.veldato.ChatActivity
import com.veldato.ComposeActivity
import com.veldato.CreateAccountActivity
import com.veldato.GroupMembersActivity
import com.veldato.NewCallActivity
import org.veldato.R

/**
 * TextWatcher for a single UI target, dispatching on [kind] to collapse many
 * anonymous activity TextWatchers into one class.
 * 0 addgroup, 1 chat-input, 2 compose, 3 createaccount, 4 groupmembers, 5 newcall,
 * 6 material SearchView, else androidx SearchView.
 */
class MultiTextWatcher(
    private val target: KeyEvent.Callback,
    private val kind: Int
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            // A null Editable gives the text "null" here, whereas kinds 2 and 5 map null to an
            // empty filter.
            0 -> (target as AddGroupMembersActivity).filterContacts(s.toString())
            2 -> (target as ComposeActivity).filterContacts(s?.toString() ?: "")
            3 -> (target as CreateAccountActivity).updatePasswordMatchIndicator()
            4 -> (target as GroupMembersActivity).filterMembers(s.toString())
            5 -> (target as NewCallActivity).contactsAdapter.filter(s?.toString() ?: "")
        }
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        when (kind) {
            1 -> {
                val activity = target as ChatActivity
                // Whitespace-only input counts as empty, so typing spaces keeps the microphone
                // icon.
                val isEmpty = s == null || s.isBlank()
                // The flag limits icon changes to state transitions rather than every keystroke.
                if (!isEmpty && !activity.isShowingSendButton) {
                    activity.sendButtonIcon.setImageResource(R.drawable.ic_send)
                    activity.isShowingSendButton = true
                } else if (isEmpty && activity.isShowingSendButton) {
                    activity.sendButtonIcon.setImageResource(R.drawable.ic_mic)
                    activity.isShowingSendButton = false
                }
            }
            // The clear button shows for any non-empty text, spaces included; a null s throws.
            6 -> { (target as SearchView).clearButton.visibility = if (s!!.length > 0) View.VISIBLE else View.GONE }
            // These kinds are listed explicitly so they don't fall into the androidx branch and
            // fail its cast.
            0, 2, 3, 4, 5 -> Unit
            else -> {
                // Any other kind, such as 7 or -1, needs an androidx SearchView as target.
                val sv = target as androidx.appcompat.widget.SearchView
                // Refreshes the stored query and the buttons, as SearchView's own watcher does.
                androidx.appcompat.widget.SearchViewState.onQueryTextChanged(sv)
                s!!.toString()
            }
        }
    }
}
