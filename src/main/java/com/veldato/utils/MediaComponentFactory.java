/*
 * Static helpers that build a Context-bound MediaRecorder and a ContentInfo.Builder for a ClipData
 * and source. Both constructors exist only from Android API level 31, so callers must check the
 * device level first.
 */
package com.veldato.utils;

import android.content.ClipData;
import android.content.Context;
import android.media.MediaRecorder;
import android.view.ContentInfo;

public abstract class MediaComponentFactory {
    public static MediaRecorder createMediaRecorder(Context context) {
        return new MediaRecorder(context);
    }

    public static ContentInfo.Builder createContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }
}
