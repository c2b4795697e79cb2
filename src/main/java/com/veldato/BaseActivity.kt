package com.veldato

import base.ThemedActivity

/**
 * The common superclass of the app's screens. Every screen is locked to portrait and kept out of
 * screenshots by app.tasks.ActivityTracker, which the application registers.
 */
abstract class BaseActivity : ThemedActivity()
