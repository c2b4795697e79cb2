package compat

import android.content.Context

// AppCompat's action-mode types under their renamed names.

typealias CompatActionMode = androidx.appcompat.view.ActionMode

typealias CompatActionModeCallback = androidx.appcompat.view.ActionMode.Callback

/** AppCompat's framework wrapper of a support action mode, keeping the mode it wraps. */
class ActionModeWrapper(context: Context, val wrapped: CompatActionMode) :
    androidx.appcompat.view.SupportActionModeWrapper(context, wrapped)
