/*
 * ImageButton that keeps the last visibility set through the public setVisibility apart from its
 * actual visibility. Code can show or hide it with userSet false, and getUserSetVisibility still
 * reports what a caller last asked for.
 */
package ui.insets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class VisibilityImageButton extends ImageButton {

    public int userSetVisibility;

    public VisibilityImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts from whatever visibility the superclass constructor left, such as one taken from
        // layout attributes.
        this.userSetVisibility = this.getVisibility();
    }

    public VisibilityImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VisibilityImageButton(Context context) {
        this(context, (AttributeSet) null);
    }

    // Applies the visibility; it is remembered as user-set only when userSet is true.
    public final void setVisibilityInternal(int visibility, boolean userSet) {
        super.setVisibility(visibility);
        if (userSet) {
            this.userSetVisibility = visibility;
        }
    }

    public final int getUserSetVisibility() {
        return userSetVisibility;
    }

    @Override
    public void setVisibility(int visibility) {
        this.setVisibilityInternal(visibility, true);
    }
}
