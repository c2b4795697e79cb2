package tasks

import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope
import photo.SaveFailure
import photo.SaveResult
import photo.SaveSuccess
import java.io.File

/** Stand-in for the photo editor's save step (kind 10): writes the bitmap to the path as PNG. */
class SaveTask(
    @Suppress("unused") private val kind: Int,
    private val bitmap: Bitmap,
    @Suppress("unused") private val owner: Any?,
    private val path: String,
    @Suppress("unused") private val continuation: Any?
) : suspend (CoroutineScope) -> SaveResult {
    override suspend fun invoke(scope: CoroutineScope): SaveResult = try {
        File(path).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        SaveSuccess(path)
    } catch (e: Exception) {
        SaveFailure(e)
    }
}
