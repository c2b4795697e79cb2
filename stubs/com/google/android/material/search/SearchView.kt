// Stand-in for Material's search view (added after the Material 1.2.1 this build can link):
// only the clear button that the app's text watcher shows and hides.
package com.google.android.material.search

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageButton

class SearchView(context: Context) : FrameLayout(context) {
    val clearButton = ImageButton(context).also { addView(it) }
}
