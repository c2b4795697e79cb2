/*
 * Clickable text span whose click and styling depend on kind. Kind 0 wraps an ActionRunnable, kind
 * 1 a CreateAccountActivity and any other kind a WelcomeActivity. Kinds other than 0 open
 * RestoreAccountActivity on click. The target must have the type its kind expects, or onClick and
 * updateDrawState throw ClassCastException.
 */
package onboarding;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veldato.CreateAccountActivity;
import com.veldato.RestoreAccountActivity;
import com.veldato.WelcomeActivity;

import androidx.appcompat.app.AppCompatActivity;

import org.veldato.R;

import v1.ActionRunnable;

public final class LinkSpan extends ClickableSpan {

    public final int kind;
    public final Object target;

    public LinkSpan(AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    /**
     * Always kind 0, so clicks go to the ActionRunnable branch.
     */
    public LinkSpan(ActionRunnable actionRunnable) {
        this.kind = 0;
        this.target = actionRunnable;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ((ActionRunnable) target).getClass();
                return;
            }
            case 1: {
                view.getClass();
                CreateAccountActivity activity = (CreateAccountActivity) target;
                activity.startActivity(new Intent(activity, RestoreAccountActivity.class));
                return;
            }
            // Kind 2 and every kind besides 0 and 1 land here.
            default: {
                view.getClass();
                WelcomeActivity act = (WelcomeActivity) target;
                act.startActivity(new Intent(act, RestoreAccountActivity.class));
                return;
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        switch (kind) {
            case 2: {
                textPaint.getClass();
                // Default styling is applied first so the color and underline settings below
                // override it; kind 2 draws in text_primary without an underline.
                super.updateDrawState(textPaint);
                WelcomeActivity activity = (WelcomeActivity) target;
                int color = activity.getColor(R.color.text_primary);
                textPaint.setColor(color);
                textPaint.setUnderlineText(false);
                return;
            }
            default:
                super.updateDrawState(textPaint);
                return;
        }
    }
}
