package com.veldato

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.tasks.ImagePreviewClickListener
import app.tasks.ImageSaveTask
import com.veldato.crypto.KeyManager
import com.veldato.utils.ThemedToast
import kotlinx.coroutines.launch
import org.veldato.R
import java.io.File

/**
 * An image shown full size: a picked photo before it is sent (Send returns it to the chat), or a
 * received photo, decrypted from its file, that can be saved.
 */
class ImagePreviewActivity : BaseActivity() {

    /** The image's bytes as picked, or as decrypted from a received photo's file. */
    private var source = ByteArray(0)
    private var bitmap: Bitmap? = null
    private lateinit var image: ImageView
    private var isReceivedPhoto = false

    /** True once the image was changed here (rotated), so the changed bitmap is what gets sent. */
    var hasEditorOverlays = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        image = findViewById(R.id.previewImage)
        val encryptedPath = intent.getStringExtra(EXTRA_ENCRYPTED_IMAGE_PATH)
        isReceivedPhoto = encryptedPath != null
        source = runCatching {
            if (encryptedPath != null) KeyManager.getInstance(this).decryptData(File(encryptedPath).readBytes())
            else intent.data?.let { contentResolver.openInputStream(it)?.use { s -> s.readBytes() } }
        }.getOrNull() ?: run {
            ThemedToast.show(this, "Failed to load image")
            finish()
            return
        }
        bitmap = BitmapFactory.decodeByteArray(source, 0, source.size)
        image.setImageBitmap(bitmap)
        findViewById<TextView>(R.id.saveButton).setText(if (isReceivedPhoto) R.string.save else R.string.send)
        listOf(R.id.backButton, R.id.shareButton, R.id.discardButton, R.id.infoButton, R.id.saveButton, R.id.rotateButton, R.id.previewImage)
            .forEachIndexed { action, id -> findViewById<View>(id).setOnClickListener(ImagePreviewClickListener(this, action)) }
    }

    fun saveBitmapToTemp(name: String): File? {
        val current = bitmap ?: return null
        return File(cacheDir, "$name.jpg").apply { outputStream().use { current.compress(Bitmap.CompressFormat.JPEG, 90, it) } }
    }

    fun copyCurrentImageToTemp(name: String): File = File(cacheDir, "$name.jpg").apply { writeBytes(source) }

    /** A copy in the app's Pictures folder, outside the encrypted store. */
    private fun saveToPictures(): File? {
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        return File(dir.apply { mkdirs() }, "veldato_${System.currentTimeMillis()}.jpg").apply { writeBytes(source) }
    }

    companion object {
        const val EXTRA_ENCRYPTED_IMAGE_PATH = "ENCRYPTED_IMAGE_PATH"

        @JvmStatic
        fun onBackClicked(activity: ImagePreviewActivity, view: View) = activity.finish()

        @JvmStatic
        fun onShareClicked(activity: ImagePreviewActivity, view: View) {
            val file = (if (activity.hasEditorOverlays) activity.saveBitmapToTemp("share") else activity.copyCurrentImageToTemp("share")) ?: return
            val uri = androidx.core.content.FileProvider.getUriForFile(activity, activity.packageName + ".files", file)
            val share = Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)))
        }

        /** Discard: the picked image is not sent. */
        @JvmStatic
        fun onDeleteClicked(activity: ImagePreviewActivity, view: View) {
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }

        @JvmStatic
        fun onInfoClicked(activity: ImagePreviewActivity, view: View) {
            val current = activity.bitmap
            ThemedToast.show(activity, "${current?.width ?: 0} × ${current?.height ?: 0} px, ${activity.source.size / 1024} KB")
        }

        /** A picked photo is handed back to the chat to be sent; a received one is saved to Pictures. */
        @JvmStatic
        fun onSaveClicked(activity: ImagePreviewActivity, view: View) {
            if (!activity.isReceivedPhoto) {
                activity.lifecycleScope.launch { ImageSaveTask(2, activity).run() }
                return
            }
            ThemedToast.show(activity, if (activity.saveToPictures() != null) "Saved to Pictures" else "Failed to save image")
        }

        @JvmStatic
        fun onRotateClicked(activity: ImagePreviewActivity, view: View) {
            val current = activity.bitmap ?: return
            activity.bitmap = Bitmap.createBitmap(current, 0, 0, current.width, current.height, Matrix().apply { postRotate(90f) }, true)
            activity.hasEditorOverlays = true
            activity.image.setImageBitmap(activity.bitmap)
        }

        @JvmStatic
        fun onZoomClicked(activity: ImagePreviewActivity, view: View) {
            activity.image.scaleType = if (activity.image.scaleType == ImageView.ScaleType.CENTER_CROP) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        }
    }
}
