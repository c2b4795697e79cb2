/*
 * Sends clicks from the image preview's controls to static ImagePreviewActivity handlers, chosen
 * by the code given at construction: 0 back, 1 share, 2 delete, 3 info, 4 save, 5 rotate, and any
 * other value zoom. The code is fixed, so each button needs its own instance; the clicked view is
 * passed to the handler.
 */
package app.tasks;

import android.view.View;

import com.veldato.ImagePreviewActivity;

public final class ImagePreviewClickListener implements View.OnClickListener {
    public final int action;
    public final ImagePreviewActivity activity;

    public ImagePreviewClickListener(ImagePreviewActivity imagePreviewActivity, int n) {
        this.action = n;
        this.activity = imagePreviewActivity;
    }

    @Override
    public final void onClick(View view) {
        int n = this.action;
        ImagePreviewActivity imagePreviewActivity = this.activity;
        switch (n) {
            default: {
                ImagePreviewActivity.onZoomClicked(imagePreviewActivity, view);
                return;
            }
            case 5: {
                ImagePreviewActivity.onRotateClicked(imagePreviewActivity, view);
                return;
            }
            case 4: {
                ImagePreviewActivity.onSaveClicked(imagePreviewActivity, view);
                return;
            }
            case 3: {
                ImagePreviewActivity.onInfoClicked(imagePreviewActivity, view);
                return;
            }
            case 2: {
                ImagePreviewActivity.onDeleteClicked(imagePreviewActivity, view);
                return;
            }
            case 1: {
                ImagePreviewActivity.onShareClicked(imagePreviewActivity, view);
                return;
            }
            case 0: 
        }
        ImagePreviewActivity.onBackClicked(imagePreviewActivity, view);
    }
}
