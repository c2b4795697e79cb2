package com.veldato

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import org.veldato.R

/** A picked image, shown full size before it is sent. */
class ImagePreviewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_preview)
        findViewById<View>(R.id.backButton).setOnClickListener { finish() }
        intent.data?.let { findViewById<ImageView>(R.id.previewImage).setImageURI(it) }
    }
}
