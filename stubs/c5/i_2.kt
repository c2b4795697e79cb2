package c5

import android.graphics.Bitmap
import android.graphics.Canvas
import app.work.EditorHelper
import kotlinx.coroutines.coroutineScope
import photo.DrawingView
import photo.SaveResult
import r9.EditorView
import r9.u_2
import tasks.SaveTask

/** Stand-in for the photo editor's saver (renamed): draws the editor view and writes it to a file. */
class i_2 {
    @JvmField var a_3: EditorView? = null
    @JvmField var b: EditorHelper? = null
    @JvmField var c: u_2? = null
    @JvmField var h: DrawingView? = null

    suspend fun r(path: String): SaveResult = coroutineScope {
        val view = a_3!!
        b?.prepareForSave()
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        SaveTask(10, bitmap, null, path, null).invoke(this)
    }
}
