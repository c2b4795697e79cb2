package app.tasks

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import com.veldato.AccountCreatedActivity
import com.veldato.BackupSeedPhraseActivity
import com.veldato.ChatActivity
import com.veldato.utils.ThemedToast

/** Back-press callback; kind selects the behavior for its owner. */
class BackPressCallback private constructor(
    private val kind: Int,
    private val owner: Any,
    enabled: Boolean,
) : OnBackPressedCallback(enabled) {

    constructor(activity: AppCompatActivity, kind: Int) : this(kind, activity, true)

    /**
     * A FragmentManager callback always uses kind 3 and starts disabled; its owner must enable it.
     */
    constructor(fragmentManager: FragmentManager) : this(3, fragmentManager, false)

    override fun handleOnBackPressed() {
        when (kind) {
            // Kinds 0 and 1 consume back presses with a toast, so the activity is never left this
            // way.
            0 -> ThemedToast.show(owner as AccountCreatedActivity, "Please write down your keys and tap the button")
            1 -> ThemedToast.show(owner as BackupSeedPhraseActivity, "Please write down your seed phrase before continuing")
            2 -> {
                val chat = owner as ChatActivity
                // One panel closes per press: the media keyboard first, then the attachment panel.
                if (chat.isMediaKeyboardVisible) {
                    chat.hideMediaKeyboard()
                } else if (chat.isAttachmentPanelVisible) {
                    chat.hideAttachmentPanel()
                } else {
                    // Disable this callback so the dispatcher falls through to the default handling
                    isEnabled = false
                    // The callback stays disabled afterwards, so later presses skip the panel
                    // checks.
                    chat.onBackPressedDispatcher.onBackPressed()
                }
            }
            else -> {
                val fm = owner as FragmentManager
                // Pending transactions run first so the back stack check reflects the current state.
                fm.executePendingTransactions()
                if (fm.backStackEntryCount > 0) {
                    fm.popBackStackImmediate()
                } else {
                    // Nothing to pop: this callback steps aside for the dispatcher's next one.
                    isEnabled = false
                }
            }
        }
    }
}
