package imagerequest

import android.graphics.Bitmap

/** Stand-in for the photo editor's save settings (internal to that library): the compression to save with. */
class ImageSaveRequest(val compression: Compression) {
    class Compression(val format: Bitmap.CompressFormat, val quality: Int)
}
