package photo

import android.content.Context
import android.view.View

// Stand-ins for the photo editor's internal types (internal to that library).

/** The editor's freehand layer: the strokes drawn and those undone. */
class DrawingView(context: Context) : View(context) {
    val strokes = ArrayList<Any>()
    val undoneStrokes = ArrayList<Any>()
}

class SaveSettings(val transparencyEnabled: Boolean, val clearViewsEnabled: Boolean)

sealed class SaveResult

class SaveSuccess(val imagePath: String) : SaveResult()

class SaveFailure(val exception: Exception) : SaveResult()
