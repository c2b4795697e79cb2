package com.veldato.models

/** One sticker of the media keyboard: its name and the asset it is drawn from. */
data class FluentEmojiEntry(val name: String, val assetPath: String)
