package r9

import android.content.Context
import android.widget.FrameLayout
import app.work.EditorHelper
import photo.DrawingView

// Stand-ins for the photo editor's internals (internal to that library): the editor (`a` its view,
// `e` its helper), the view (`a()` commits the filter) and the save settings.

class m_2(@JvmField val a: EditorView, @JvmField val e: EditorHelper)

class EditorView(context: Context) : FrameLayout(context) {
    val drawingView = DrawingView(context).also { addView(it) }
    var filterApplied = false

    fun a() {
        filterApplied = true
    }
}

typealias u_2 = photo.SaveSettings
