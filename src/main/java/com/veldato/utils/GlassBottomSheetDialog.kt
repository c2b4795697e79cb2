package com.veldato.utils

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.veldato.R

/** The app's bottom sheets: a Material bottom sheet on the glass sheet theme. */
class GlassBottomSheetDialog(context: Context) : BottomSheetDialog(context, R.style.ThemeOverlay_Veldato_GlassBottomSheet)
