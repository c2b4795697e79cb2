/*
 * Starts an activity and then sets its enter and exit animations. The transition call has to come
 * right after startActivity, because overridePendingTransition applies to the transition just
 * requested.
 */
@file:JvmName("ActivityExtensionsKt")

package com.veldato.utils

import android.app.Activity
import android.content.Intent
import org.veldato.R

/** Opens a screen sliding in from the right. */
fun Activity.startActivityWithSlideAnimation(intent: Intent) {
    startActivity(intent)
    applySlideInTransition(R.anim.slide_in_right, R.anim.slide_out_left)
}

fun Activity.applySlideInTransition(enterAnim: Int, exitAnim: Int) {
    @Suppress("DEPRECATION")
    overridePendingTransition(enterAnim, exitAnim)
}
