/*
 * Saves the image shown in ImagePreviewActivity to a temporary file in one of three ways chosen by
 * mode: a crop input bitmap, a file for sending, or a file handed back to the caller before the
 * activity closes. The finishing path reuses the send choice.
 */
package app.tasks

import android.content.Intent
import android.util.Log
import com.veldato.ImagePreviewActivity
import com.veldato.utils.ThemedToast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageSaveTask(
    private val mode: Int,
    private val activity: ImagePreviewActivity
) {
    /**
     * The return type depends on mode: 0 gives whatever saveBitmapToTemp returns, 1 gives a File
     * or null, and any other value gives Unit, so callers must cast.
     */
    suspend fun run(): Any? {
        return when (mode) {
            0 -> activity.saveBitmapToTemp("crop_input")
            1 -> saveForSend()
            else -> saveAndFinish()
        }
    }

    /**
     * Without editor overlays the original file is copied unchanged; with them the edited bitmap
     * is saved instead.
     */
    private suspend fun saveForSend(): File? =
        if (!activity.hasEditorOverlays) {
            // No overlays — copy the current image file as is
            activity.copyCurrentImageToTemp("image_send")
        } else {
            // Overlays present — save the edited bitmap
            activity.saveBitmapToTemp("edited_image")
        }

    private suspend fun saveAndFinish() {
        try {
            val tempFile = withContext(Dispatchers.IO) {
                saveForSend()
            }

            // A missing or zero-byte file counts as failure and the activity stays open with a
            // toast; on success the extra holds the absolute file path.
            if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
                val resultIntent = Intent().apply {
                    putExtra("result_image_uri", tempFile.absolutePath)
                }
                activity.setResult(android.app.Activity.RESULT_OK, resultIntent)
                activity.finish()
            } else {
                Log.e("ImagePreview", "Save produced null/empty file: exists=${tempFile?.exists()}, size=${tempFile?.length()}")
                ThemedToast.show(activity, "Failed to save image")
            }
        } catch (e: Exception) {
            Log.e("ImagePreview", "Failed to save edited image", e)
            ThemedToast.show(activity, "Failed to save image")
        }
    }
}
