package app.work

import android.view.View
import android.view.ViewGroup
import java.util.Stack

// Stand-ins for the photo editor's internal helpers (internal to that library).

/** The views added to the editor, and those undone. */
class ViewHistory {
    val addedViews = ArrayList<View>()
    val redoViews = Stack<View>()
}

/** Gets the editor's views ready for saving. */
class EditorHelper(val parentView: ViewGroup, val history: ViewHistory) {
    fun prepareForSave() {
        parentView.clearFocus()
    }
}
