// Stand-in for Material's search view (added after the Material 1.2.1 this build can link):
// the clear button that the app's text watcher shows and hides, and hiding it on an outside touch.
package com.google.android.material.search

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageButton

class SearchView(context: Context) : FrameLayout(context) {
    val clearButton = ImageButton(context).also { addView(it) }

    /** Whether the search view is shown. */
    fun h(): Boolean = visibility == VISIBLE

    /** Hides the search view. */
    fun f() {
        visibility = GONE
    }

    companion object {
        @JvmField
        val w0 = 0
    }
}
